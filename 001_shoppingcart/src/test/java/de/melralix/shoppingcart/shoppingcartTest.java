/*
 * Tests the shopping cart applet end to end. Each test runs the page with the applet's class, its
 * name=value parameters and the script calls to make, while a background thread answers the file
 * dialog with a file in a temporary folder. The tests then check the saved file's bytes, or the
 * script calls printed to standard output. cart() writes input files in the same two-byte char
 * format that chars() builds for the expected output, so the load tests read the format that the
 * save tests check.
 */
package de.melralix.shoppingcart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import browser.AppletPage;

// Runs in both builds (002 compiles these same sources): the page starts the applet through the
// launcher and the test answers each file dialog as a user would.
public class shoppingcartTest
{
	static final String CODE = "de.melralix.shoppingcart.shoppingcart.class";
	/**
	 * The first line of every cart file; the wrong-headline test shows that any other first line
	 * makes loading give the alert.
	 */
	static final String HEADLINE = "Article Number||Article||Variant||Price||Currency||||Amount||File||Extra||||Cadfile";
	static final String SHIRT = "4711;Shirt;M;19.90;EUR;;2;;;;";
	static final String CAP = "4712;Cap;;9.90;EUR;;1;;;;";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Set on the event thread by the dialog answer in page(), then read by the test after the run
	 * returns.
	 */
	String proposedName;

	@Test
	public void savesTheCartAtOnce() throws Exception
	{
		// The Artikel parameter joins article lines with "||". With saveCartAtOnce the applet
		// saves without any script call, so the expected list of printed calls is empty.
		List<String> script = page("cart.csv", CODE, "saveCartAtOnce=TRUE", "Artikel=" + SHIRT + "||" + CAP);
		assertEquals(new ArrayList<String>(), script);
		assertArrayEquals(chars(HEADLINE, SHIRT, CAP), Files.readAllBytes(new File(dir.getRoot(), "cart.csv").toPath()));
		Date now = new Date();
		// The day, then the 1-based month (getMonth counts from 0), then the full year (getYear
		// counts from 1900), each followed by an underscore.
		assertTrue(proposedName.startsWith(now.getDate() + "_" + (now.getMonth() + 1) + "_" + (now.getYear() + 1900) + "_"));
	}

	@Test
	public void savesWhenThePageAsks() throws Exception
	{
		assertEquals(new ArrayList<String>(), page("cart.csv", CODE, "Artikel=" + SHIRT, "SaveShoppingCart"));
		assertArrayEquals(chars(HEADLINE, SHIRT), Files.readAllBytes(new File(dir.getRoot(), "cart.csv").toPath()));
	}

	@Test
	public void loadsEachLineThenFinishes() throws Exception
	{
		cart("cart.csv", HEADLINE, SHIRT, CAP);
		// Each line after the headline gives one addCSVArticle call, in file order, and
		// importFinished comes last.
		assertEquals(Arrays.asList("addCSVArticle('" + SHIRT + "')", "addCSVArticle('" + CAP + "')", "importFinished()"),
			page("cart.csv", CODE, "LoadShoppingCart"));
	}

	@Test
	public void wrongHeadlineGivesTheAlert() throws Exception
	{
		cart("cart.csv", "Artikel||Name", SHIRT);
		assertEquals(Arrays.asList("alert('Bad file')"), page("cart.csv", CODE, "errorMessageInvalidFileFormat=Bad file", "LoadShoppingCart"));
	}

	@Test
	public void nameWithoutCsvGivesTheAlert() throws Exception
	{
		// The content is valid, but the name does not end in .csv.
		cart("cart.txt", HEADLINE, SHIRT);
		assertEquals(Arrays.asList("alert('Bad file')"), page("cart.txt", CODE, "errorMessageInvalidFileFormat=Bad file", "LoadShoppingCart"));
	}

	// Runs the page, answering its file dialog with the given file in the temporary folder, and
	// returns the script calls that the page's window printed.
	List<String> page(final String file, String... args) throws Exception
	{
		Thread user = new Thread(() -> {
			while (!Thread.interrupted())
			{
				for (Window w : Window.getWindows())
				{
					if (w instanceof FileDialog && w.isShowing())
					{
						// answered on the event thread, once the dialog's modal loop runs
						EventQueue.invokeLater(() -> {
							FileDialog fd = (FileDialog) w;
							proposedName = fd.getFile();
							fd.setDirectory(dir.getRoot() + File.separator);
							fd.setFile(file);
							fd.setVisible(false);
						});
						// Only the first dialog gets an answer, so each page run can answer just
						// one dialog.
						return;
					}
				}
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		});
		// As a daemon, a poller that never sees a dialog cannot keep the JVM alive.
		user.setDaemon(true);
		user.start();
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try
		{
			AppletPage.run(args);
		}
		finally
		{
			System.setOut(stdout);
			// Stops the poller when no dialog was shown.
			user.interrupt();
		}
		List<String> script = new ArrayList<String>();
		for (String line : out.toString().split("\n"))
		{
			// Keeps only lines shaped like name(...), such as alert('Bad file'), and drops any
			// other output.
			if (line.matches("\\w+\\(.*\\)"))
				script.add(line);
		}
		return script;
	}

	// the cart file format: each line in two-byte chars, ended by '\n'
	static byte[] chars(String... lines) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bytes);
		for (String line : lines)
			dos.writeChars(line + "\n");
		return bytes.toByteArray();
	}

	void cart(String file, String... lines) throws Exception
	{
		FileOutputStream out = new FileOutputStream(new File(dir.getRoot(), file));
		out.write(chars(lines));
		out.close();
	}
}
