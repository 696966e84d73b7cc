/*
 * Saves a shopping cart, passed to the applet as a parameter, to a local file, and loads such a
 * file back to hand each line to the page's JavaScript. init fills the labels and delimiters from
 * applet parameters through getParam and builds the headline from them. SaveShoppingCart writes
 * the headline and then one article per line. LoadShoppingCart accepts a file only if its first
 * line starts with that same headline. Saving uses writeChars and loading uses readChar, so every
 * character is stored as two bytes, and myReadLine depends on that format.
 */
package de.melralix.shoppingcart;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.applet.Applet;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;

import netscape.javascript.JSObject;

public class shoppingcart
	extends Applet
{
	/*error message shown when a loaded file has the wrong format*/
	String errorMessageInvalidFileFormat = "";
	String openDialogTitle = "";
	String saveDialogTitle = "";
	
	String articleNumberString = "";
	String articleNameString = "";
	String FileNameString = "";
	String amountString = "";
	String priceString = "";
	String VariantString = "";
	String CurrencyString = "";
	String FileString = "";
	String ExtraString = "";
	String CadfileString = "";
	/** optional extra columns of the headline*/
	String tmpString_1 = "";
	String tmpString_2 = "";

	/**
	 * Joins the headline columns in init; the article parameter is split separately with a fixed
	 * "||" in SaveShoppingCart.
	 */
	String delimiterString = "";
	String inputdelimiterString = "";
	String HeadLinedelimiterString = "";
	
	/**
	 * Written as the first line on save and required as the prefix of the first line on load, so
	 * changing any label parameter between save and load makes older files fail the check.
	 */
	String headline = "";

	public void init()
	{
		openDialogTitle = getParam("openDialogTitle", "Open Shopping Cart");
		saveDialogTitle = getParam("saveDialogTitle", "Save File As");
		errorMessageInvalidFileFormat = getParam("errorMessageInvalidFileFormat", "Invalid File Format!\nLoading stopped.");

		delimiterString = getParam("delimiterString", "||");
		inputdelimiterString = getParam("inputdelimiterString", ";");
		HeadLinedelimiterString = getParam("HeadLinedelimiterString", ",");
		articleNumberString = getParam("articleNumberString", "Article Number");
		articleNameString = getParam("articleNameString", "Article");
		amountString = getParam("amountString", "Amount");

		priceString = getParam("priceString", "Price");
		FileNameString = getParam("FileNameString", "file");
		VariantString = getParam("VariantString", "Variant");
		
		CurrencyString = getParam("CurrencyString", "Currency");
		FileString = getParam("FileString", "File");
		ExtraString = getParam("ExtraString", "Extra");
		CadfileString = getParam("CadfileString", "Cadfile");
		tmpString_1 = getParam("tmpString_1", "");
		tmpString_2 = getParam("tmpString_2", "");

		// With the defaults and empty tmp columns the result is "Article
		// Number||Article||Variant||Price||Currency||||Amount||File||Extra||||Cadfile"; each empty
		// tmp column leaves two delimiters back to back.
		headline = articleNumberString + delimiterString + articleNameString + delimiterString + VariantString + delimiterString + priceString + delimiterString + CurrencyString + delimiterString 
			+ tmpString_1 + delimiterString + amountString + delimiterString + FileString + delimiterString + ExtraString + delimiterString
			+ tmpString_2 + delimiterString + CadfileString;
			
			
		String saveCartAtOnce = getParameter("saveCartAtOnce");
		// The comparison ignores case, so "TRUE" or "True" also saves at once; a missing parameter
		// skips the save.
		if (saveCartAtOnce != null && saveCartAtOnce.toLowerCase().compareTo("true") == 0)
		{
			SaveShoppingCart();
		}

	}



	//********************save files***********************
	public void SaveShoppingCart()
	{
		String myFile = null;
		String myDeli = "||";
		// Asks the com.ms.security policy engine for system permission before the file dialog and
		// file access that follow.
		PolicyEngine.assertPermission(PermissionID.SYSTEM);
		myFile = SaveDialog();
		if(myFile != null)
		{

	
			String Artikel = getParameter("Artikel");
			// StringTokenizer treats each character of "||" as a delimiter and drops empty tokens,
			// so "a||b", "a|b" and "a||||b" all yield the two articles "a" and "b".
			StringTokenizer stArticle = new StringTokenizer(Artikel,myDeli);
			
			// The stream is closed by try-with-resources on every path; 128 is the buffer size in
			// bytes.
			try (DataOutputStream dos = new DataOutputStream(
					new BufferedOutputStream(
					new FileOutputStream(myFile) , 128)))
			{
				//schreibe Headline
				dos.writeChars(headline+"\n");
				
				while(stArticle.hasMoreTokens())
				{
					String tmpArticle = stArticle.nextToken();
					dos.writeChars(tmpArticle+'\n');
				}
				
				dos.flush();
				System.out.println("Successfully wrote to the file named " + myFile + " -- go take a look at it!");
			}
			catch (SecurityException e)
			{
				System.out.println("IE SaveShoppingCart: SecurityException\nMessage:" + e.getMessage()
				+ "\nStackTrace:");
				e.printStackTrace(System.out);
			}
			catch (IOException ioe)
			{
				System.out.println("IE SaveShoppingCart: IOexception\nMessage:" + ioe.getMessage() + "\nStackTrace:");
				ioe.printStackTrace(System.out);
			}
		}
	}

	// Bring up a file browser so the user can specify the save location.
	private String SaveDialog()
	{
		try{
		// generate dynamic filename considering actual time
		Date now = new Date(System.currentTimeMillis());
		// Date's month is zero-based and its year counts from 1900, hence the +1 and +1900; fields
		// are not zero-padded, so minute 7 becomes "7".
		String strDay = Integer.toString(now.getDate());
		String strMonth = Integer.toString(now.getMonth() + 1);
		String strYear = Integer.toString(now.getYear() + 1900);
		String strHoure = Integer.toString(now.getHours());
		String strMinutes = Integer.toString(now.getMinutes());
		String strSeconds = Integer.toString(now.getSeconds());
		String strDate = strDay + "_" + strMonth + "_" + strYear + "_" + strHoure + "_" + strMinutes + "_" + strSeconds;
		String SaveAs =  strDate+".csv";
		
		FileDialog fd = new FileDialog(new Frame(),
		saveDialogTitle, FileDialog.SAVE);

		fd.setFile(SaveAs);
		fd.show();
		
		// A cancelled dialog leaves the directory or the file null, and the null result makes
		// SaveShoppingCart write nothing.
		if (fd.getDirectory() != null && fd.getFile() != null)
		return ((fd.getDirectory()).concat(fd.getFile()));
		else
		return null;
		}
		catch(SecurityException e)
		{
			System.out.println("IE String SaveDialog: SecurityException\nMessage:" + e.getMessage()+ "\nStackTrace:");
			e.printStackTrace(System.out);
			return null;
		}
	}



	// Bring up a file browser so the user can pick a filename.
	public String OpenDialog()
	{
		FileDialog fd = new FileDialog(new Frame(),
		openDialogTitle, FileDialog.LOAD);
		fd.show();
		
		// dialog cancelled
		if (fd.getFile() == null)
			return null;
		// A wrong extension returns "" rather than null, so the caller cannot take it for a
		// cancelled dialog.
		if (!(fd.getFile()).endsWith(".csv")){
			JSObject.getWindow(this).call("alert", new Object[] { errorMessageInvalidFileFormat });
			return "";
			}
		return ((fd.getDirectory()).concat(fd.getFile()));
	}

	/**
	 * Any value the page supplies, even an empty one, replaces the default; only a missing
	 * parameter falls back.
	 */
	private String getParam(final String paramName, final String defaultValue)
	{
		String value = getParameter(paramName);
		if (value != null)
		{
			return value;
		}
		else
		{
			return defaultValue;
		}
	}

	public void LoadShoppingCart()
	{
		String myFile = "";
		PolicyEngine.assertPermission(PermissionID.SYSTEM);
		myFile = OpenDialog();
		if(myFile != null)
		{
			String rl = "";
			
			try (DataInputStream dis = new DataInputStream(
					new BufferedInputStream(
					new FileInputStream( myFile) , 128)))
			{
				//lese erste Zeile
				String FirstLine = myReadLine(dis);
				
				// startsWith lets a file whose headline has extra trailing columns pass; FirstLine
				// is null when the file ends before its first newline.
				if(FirstLine != null && FirstLine.startsWith(headline))
				{
					// A last line without a closing newline is lost, because myReadLine returns
					// null at end of file instead of the partial line.
					while ((rl = myReadLine(dis)) != null)
					{
						/*übergabe an javascript*/
						JSObject.getWindow(this).call("addCSVArticle", new Object[] { rl });
					}
					// Signals the page only after every line has been forwarded, and only when the
					// headline matched.
					JSObject.getWindow(this).call("importFinished", null);
				}else //wrong headline
				{
				dis.close();
				//show the error via javascript alert
				JSObject.getWindow(this).call("alert", new Object[] { errorMessageInvalidFileFormat });
				}
			}catch (SecurityException e)
			{
				System.out.println("IE LoadShoppingCart: SecurityException\nMessage:" + e.getMessage() + "\nStackTrace:");
				e.printStackTrace(System.out);
			}catch (IOException ioe)
			{
				System.out.println("IE LoadShoppingCart: IOexception\nMessage:" + ioe.getMessage() + "\nStackTrace:");
				ioe.printStackTrace(System.out);
			}
		}
	}

	private String myReadLine(DataInputStream dis)
	{
		char tmp;
		String line = "";
		try{
		// readChar reads two bytes per character to match writeChars; the '\n' ends the line and
		// is not added to it.
		while((tmp = dis.readChar()) != '\n')
		{
		line += tmp;
		}
		return line;
		}
		catch (IOException ioexc)
		{
		// End of file and any other read error both give null, which ends the caller's loop.
		return null;
		}
	}

}
