mvn -q -B compile || exit 1
r="java -cp target/classes mg.itam.TAM"
l="0 [10, 0, 0, 1] []"
p=0 f=0
t() { if eval "$2"; then p=$((p+1)); else f=$((f+1)); echo "FAIL: $1"; fi; }
t run '[ "$(echo 4 | $r src/test/sum.tamo)" = 10 ]'
t usage '$r x.txt 2>&1 | grep -q "x.txt Usage" && $r x.tamo -debug 2>&1 | grep -q "debug Usage"'
t help '$r src/test/sum.tamo -h 2>&1 | grep -q "debug port1"'
t verbose '[ "$(echo 4 | $r src/test/sum.tamo -v 2>target/e)" = 10 ] && [ "$(head -1 target/e)" = "$l" ]'
t debug '($r src/test/sum.tamo -debug 7001 7002 <<<4 >/dev/null &); sleep 3; : </dev/tcp/localhost/7001; [ "$(head -1 </dev/tcp/localhost/7002)" = "$l" ]'
echo "$p passed, $f failed"
[ $f = 0 ]
