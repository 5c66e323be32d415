package com.galnevia.process.login.Ldap;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * LDAP login (LdapLoginImpl.userLogin) binds to the directory named by ldap.url in ldap.properties
 * (this machine, port 389). A small directory stand-in on that port answers simple binds: it accepts
 * the password "secret" and refuses any other (invalidCredentials), as a directory does.
 */
public class LdapLoginImplTest extends TestCase {

	private ServerSocket server;

	private final List<String> binds = new ArrayList<String>();

	protected void setUp() throws Exception {
		server = new ServerSocket(389);
		Thread t = new Thread() {
			public void run() {
				try {
					while (true) {
						Socket s = server.accept();
						try {
							answer(s);
						} finally {
							s.close();
						}
					}
				} catch (Exception e) {
					// closed by tearDown
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	protected void tearDown() throws Exception {
		server.close();
	}

	/** Reads one BindRequest (BER) and answers it with a BindResponse. */
	private void answer(Socket s) throws Exception {
		DataInputStream in = new DataInputStream(s.getInputStream());
		if (in.read() != 0x30) return;
		byte[] msg = new byte[len(in)];
		in.readFully(msg);
		int[] p = { 0 };
		byte[] id = tlv(msg, p); // messageID
		p[0]++; // [APPLICATION 0] BindRequest
		len(msg, p);
		tlv(msg, p); // version
		String name = new String(tlv(msg, p), "UTF-8");
		String password = new String(tlv(msg, p), "UTF-8");
		binds.add(name);
		int code = "secret".equals(password) ? 0 : 49;
		OutputStream out = s.getOutputStream();
		out.write(new byte[] { 0x30, 0x0c, 0x02, 0x01, id[0], 0x61, 0x07, 0x0a, 0x01, (byte) code, 0x04, 0x00, 0x04, 0x00 });
		out.flush();
		// the client unbinds or closes
		in.read();
	}

	private static int len(DataInputStream in) throws Exception {
		int b = in.read();
		if (b < 0x80) return b;
		int n = 0;
		for (int i = 0; i < (b & 0x7f); i++) n = (n << 8) | in.read();
		return n;
	}

	private static int len(byte[] m, int[] p) {
		int b = m[p[0]++] & 0xff;
		if (b < 0x80) return b;
		int n = 0;
		for (int i = 0; i < (b & 0x7f); i++) n = (n << 8) | (m[p[0]++] & 0xff);
		return n;
	}

	private static byte[] tlv(byte[] m, int[] p) {
		p[0]++;
		int n = len(m, p);
		byte[] v = new byte[n];
		System.arraycopy(m, p[0], v, 0, n);
		p[0] += n;
		return v;
	}

	public void testUserLoginBindsToTheConfiguredDirectory() throws Exception {
		LdapLoginImpl ldap = new LdapLoginImpl();
		assertTrue(ldap.userLogin("zhang", "secret"));
		assertFalse(ldap.userLogin("zhang", "wrong"));
		assertEquals("[home\\zhang, home\\zhang]", binds.toString());
		// an empty password would be an anonymous bind: refused before the directory is asked
		assertFalse(ldap.userLogin("zhang", " "));
		assertEquals(2, binds.size());
	}
}
