/*
 * Command-line entry point that turns the arguments into option fields, then builds and runs a
 * Machine from them. main calls analyze, which checks that the first argument is a .tamo file and
 * reads the remaining flags. In debug mode the two parsed ports go to the Machine constructor. Any
 * bad argument raises a TAMException through usage, which main catches and prints.
 */
package mg.itam;

import mg.itam.tam.Machine;
import mg.itam.tam.TAMException;

public class TAM {

	// Options de la commande
	private boolean verbose;
	private boolean debug;
	private int port1;
	private int port2;
	
	// Attributs de la machine
	private String fileName;

	public static void main(String args[]) {
		try {
			// Analyse des arguments
			TAM tam = new TAM();
			// analyze must run first, since it sets fileName, the ports and both flags read below.
			tam.analyze(args);

			// Lancement de la machine
			Machine machine;
			if (tam.isDebug()) {
				machine = new Machine(tam.fileName, tam.port1, tam.port2);
			} else {
				machine = new Machine(tam.fileName);
			}
			machine.setVerbose(tam.isVerbose());
			machine.run();
		} catch (TAMException e) {
			e.printStackTrace();
		}
	}
	
	// Fonction qui analyse les arguments de la commande utilisée
	public void analyze(String[] args) throws TAMException {
		int argc = args.length;
		if (argc > 0) {
			// Analyse du nom du fichier
			checkFile(args[0]);
			fileName = args[0];
			
			// Analyse des options
			for (int i = 1; i < argc; i++) {
				String arg = args[i];
				if ("-h".equals(arg)) {
					help();
				} else if ("-v".equals(arg)) {
					setVerbose();
				} else if ("-debug".equals(arg)) {
					setDebug();
					try {
						// -debug takes the next two arguments as integer ports and advances i so
						// the loop skips them; a missing or non-numeric port becomes a usage
						// error.
						port1 = Integer.parseInt(args[++i]);
						port2 = Integer.parseInt(args[++i]);
					} catch (IndexOutOfBoundsException | NumberFormatException e) {
						usage(arg);
					}
				} else {
					usage(arg);
				}
			}
		} else {
			usage("");
		}
	}
	
	private void checkFile(String file) throws TAMException {
		// Only the text after the last dot counts, so "a.b.tamo" passes while "prog" or "prog.tam"
		// fails.
		int pt = file.lastIndexOf('.');
		if (pt != -1) {
			String ext = file.substring(pt+1);
			if (!"tamo".equals(ext)) {
				usage(file);
			}
		} else {
			usage(file);
		}
	}
	
	private void usage(String arg) throws TAMException {
		throw new TAMException("Arg = " + arg + " " + Messages.getString("TAM.usage"));
	}
	
	private void help() {
		System.err.println(Messages.getString("TAM.message"));
		System.err.println(Messages.getString("TAM.verbose"));
		System.err.println(Messages.getString("TAM.help"));
		System.err.println(Messages.getString("TAM.debug"));
		// Exits the process right after printing, so later options are never read.
		System.exit(0);
	}
	
	private void setVerbose() {
		this.verbose = true;
	}
	
	public boolean isVerbose() {
		return this.verbose;
	}
	
	public boolean isDebug() {
		return this.debug;
	}
	
	public void setDebug() {
		this.debug = true;
	}

}
