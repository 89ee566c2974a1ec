/*
 * Stand-in for the restaurant's PC server that the KOT app talks to over TCP; the real program
 * can't be had. Run: java stubs/KotServer.java [port] [data file]  (4444, stubs/kot-data.txt).
 * Users, items and tables come from the data file; bill numbers are counted on in
 * "<data file>.billno", so none is handed out twice, also after a restart. Bills are kept in
 * memory and each one's kitchen order ticket is printed on standard output.
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KotServer {

	static List<String[]> records = new ArrayList<String[]>();
	static Path billNoFile;
	// bill number -> its table and its item lines' fields
	static Map<String, String> billTable = new HashMap<String, String>();
	static Map<String, List<String[]>> billItems = new HashMap<String, List<String[]>>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 4444;
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/kot-data.txt");
		billNoFile = Paths.get(data + ".billno");
		for (String line : Files.readAllLines(data)) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				records.add(line.split("\\|"));
			}
		}
		ServerSocket server = new ServerSocket(port);
		System.out.println("KOT server listening on port " + port);
		while (true) {
			final Socket socket = server.accept();
			// each connection gets a thread of its own
			new Thread(new Runnable() {
				public void run() {
					serve(socket);
				}
			}).start();
		}
	}

	static void serve(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					socket.getInputStream()));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split("###");
				if (f[0].equals("login")) {
					boolean known = false;
					for (String[] r : records) {
						known |= r[0].equals("user") && r[1].equals(f[1])
								&& f.length > 2 && r[2].equals(f[2]);
					}
					out.println(f[1] + "@@@" + (known ? "loginTrue" : "loginFalse"));
				} else if (f[0].equals("getItems")) {
					for (String[] r : records) {
						if (r[0].equals("item")) {
							out.println(f[1] + "@@@" + r[1] + "@@@" + r[3] + "@@@" + r[2]
									+ "@@@" + r[5] + "@@@" + r[4]);
						} else if (r[0].equals("table")) {
							out.println(f[1] + "@@@rttables@@@" + r[1]);
						}
					}
					out.println(f[1] + "***stop***");
				} else if (f[0].equals("getBillNo")) {
					out.println(f[1] + "@@@billNo@@@" + nextBillNo());
				} else if (f[0].equals("syncData")) {
					sync(f);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static synchronized long nextBillNo() throws IOException {
		long billNo = Files.exists(billNoFile) ? Long.parseLong(Files.readString(billNoFile).trim()) + 1 : 1;
		Files.writeString(billNoFile, String.valueOf(billNo));
		return billNo;
	}

	/**
	 * syncData###user###saveBill###billNo###total###date###time###tableNo###INSERT|UPDATE starts a
	 * bill (an UPDATE replaces its items), syncData###user###item###qty###tableNo###billNo###... adds
	 * an item, syncData###user###stopNprint###billNo prints the ticket.
	 */
	static synchronized void sync(String[] f) {
		if (f[2].equals("saveBill")) {
			billTable.put(f[3], f[7]);
			billItems.put(f[3], new ArrayList<String[]>());
		} else if (f[2].equals("stopNprint")) {
			StringBuilder kot = new StringBuilder("KOT bill " + f[3] + " table " + billTable.get(f[3]) + "\n");
			for (String[] item : billItems.get(f[3])) {
				if (Integer.parseInt(item[3]) > 0) {
					kot.append("  " + item[2] + " x " + item[3] + "\n");
				}
			}
			System.out.print(kot);
			System.out.flush();
		} else {
			billItems.get(f[5]).add(f);
		}
	}
}
