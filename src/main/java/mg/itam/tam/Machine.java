/*
 * Interprets integer instructions, four numbers each (op, register, n, d), over a 65536-word data
 * array used as a stack. Code addresses at or above pb, the instruction count, name primitives.
 * run fetches and executes instructions until op 15, wrapping any failure with the address of the
 * instruction. Debug mode sends each state to one socket and waits for a byte from another before
 * every step.
 */
package mg.itam.tam;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;

/**
 * The machine that runs the code of a .tamo file.
 */
public class Machine {

	private int[] code;
	private int[] data = new int[65536];
	private int pb, cp, st, lb;
	private boolean verbose;
	private Scanner in = new Scanner(System.in);

	// Mode debug
	private InputStream step;
	private PrintStream trace;

	public Machine(String fileName) throws TAMException {
		try {
			// Any whitespace separates numbers; a non-integer token becomes a TAMException through
			// the catch below.
			code = Arrays.stream(Files.readString(Path.of(fileName)).trim().split("\\s+")).mapToInt(Integer::parseInt).toArray();
			if (code.length % 4 != 0) {
				throw new IOException("not groups of four");
			}
		} catch (IOException | NumberFormatException e) {
			throw new TAMException(fileName + " : " + e);
		}
		pb = code.length / 4;
	}

	public Machine(String fileName, int port1, int port2) throws TAMException {
		this(fileName);
		// Blocks until a client connects on port1, then on port2; closing the server sockets
		// leaves the accepted connections open.
		try (ServerSocket s1 = new ServerSocket(port1); ServerSocket s2 = new ServerSocket(port2)) {
			step = s1.accept().getInputStream();
			trace = new PrintStream(s2.accept().getOutputStream(), true);
		} catch (IOException e) {
			throw new TAMException("" + e);
		}
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public void run() throws TAMException {
		for (;;) {
			int at = cp;
			try {
				int i = 4 * cp, op = code[i], r = code[i + 1], n = code[i + 2], d = code[i + 3];
				if (verbose) {
					System.err.println(state());
				}
				if (trace != null) {
					trace.println(state());
					step.read();
				}
				int a = d + reg(r);
				// cp is advanced before dispatch, so call saves the next instruction as the return
				// address.
				cp++;
				switch (op) {
				case 0 -> load(a, n);
				case 1 -> data[st++] = a;
				case 2 -> load(data[--st], n);
				case 3 -> data[st++] = d;
				case 4 -> store(a, n);
				case 5 -> store(data[--st], n);
				case 6 -> call(a, reg(n));
				case 7 -> call(data[--st], data[--st]);
				// Restores cp and lb from the frame, then keeps the top n words and drops the
				// frame plus d argument words; with lb=10, d=2, n=1 and st=14 this is pop(1, 5),
				// leaving the result at 8 and st at 9.
				case 8 -> {
					int f = lb;
					cp = data[f + 2];
					lb = data[f + 1];
					pop(n, st - n - f + d);
				}
				case 10 -> st += d;
				case 11 -> pop(n, d);
				case 12 -> cp = a;
				case 13 -> cp = data[--st];
				case 14 -> {
					if (data[--st] == n) {
						cp = a;
					}
				}
				case 15 -> {
					return;
				}
				default -> throw new RuntimeException("unknown op " + op);
				}
			} catch (RuntimeException | IOException e) {
				throw new TAMException(e + " at " + at);
			}
		}
	}

	private String state() {
		return cp + " " + Arrays.toString(Arrays.copyOfRange(code, 4 * cp, 4 * cp + 4)) + " " + Arrays.toString(Arrays.copyOf(data, st));
	}

	private int reg(int r) {
		// Indexed by r: 0 and 4 give zero, 1 and 2 give pb, 3 gives pb+29, 5 gives the stack top,
		// 6 and 7 give the array size, and 8 gives lb.
		return new int[] {0, pb, pb, pb + 29, 0, st, data.length, data.length, lb}[r];
	}

	private void load(int a, int n) {
		System.arraycopy(data, a, data, st, n);
		st += n;
	}

	private void store(int a, int n) {
		st -= n;
		System.arraycopy(data, st, data, a, n);
	}

	// Retire les d mots sous les n du sommet
	private void pop(int n, int d) {
		// For example st=5, n=1, d=2 moves data[4] to data[2] and leaves st at 3.
		st -= d;
		System.arraycopy(data, st + d - n, data, st - n, n);
	}

	private void call(int a, int link) {
		if (a >= pb) {
			primitive(a - pb);
		} else {
			data[st] = link;
			data[st + 1] = lb;
			data[st + 2] = cp;
			lb = st;
			st += 3;
			cp = a;
		}
	}

	private void primitive(int p) {
		switch (p) {
		case 22 -> System.out.print((char) data[--st]);
		case 24 -> System.out.println();
		case 25 -> data[data[--st]] = in.nextInt();
		case 26 -> System.out.print(data[--st]);
		default -> {
			if (p < 1 || p > 18) {
				throw new RuntimeException("unknown primitive " + p);
			}
			// Binary primitives pop y, then replace x on top, so the stack [7, 2] with p=9 becomes
			// [5].
			int y = p == 3 || p == 4 || p > 7 ? data[--st] : 0;
			int x = data[st - 1];
			data[st - 1] = switch (p) {
			case 2 -> bool(x == 0);
			case 3 -> bool(x != 0 && y != 0);
			case 4 -> bool(x != 0 || y != 0);
			case 5 -> x + 1;
			case 6 -> x - 1;
			case 7 -> -x;
			case 8 -> x + y;
			case 9 -> x - y;
			case 10 -> x * y;
			case 11 -> x / y;
			case 12 -> x % y;
			case 13 -> bool(x < y);
			case 14 -> bool(x <= y);
			case 15 -> bool(x >= y);
			case 16 -> bool(x > y);
			case 17 -> bool(x == y);
			case 18 -> bool(x != y);
			default -> x; // id
			};
		}
		}
	}

	private static int bool(boolean b) {
		return b ? 1 : 0;
	}

}
