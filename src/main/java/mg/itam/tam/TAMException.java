package mg.itam.tam;

/**
 * TAMException represents all error encountered in the VM which run a tamo
 */
public class TAMException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public TAMException(String m) {
		// Every message gets this prefix, so callers pass only the detail.
		super("Tam error : " + m);
	}
	
}
