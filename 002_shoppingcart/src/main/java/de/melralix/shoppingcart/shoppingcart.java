/*
 * Lets a web page export its shopping cart to a local file and import it back, with the applet
 * acting for the page's script. init reads applet parameters, or their defaults, into the string
 * fields, builds headline from them and may save at once. SaveShoppingCart asks for a path and
 * writes headline plus each article as two-byte chars, one per line. LoadShoppingCart asks for a
 * .csv file, checks that it begins with headline, passes each later line to the page's
 * addCSVArticle and then calls importFinished. Both rely on the titles, message and headline set
 * in init, so init must run first.
 */
package de.melralix.shoppingcart;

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
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Date;
import java.util.StringTokenizer;

import netscape.javascript.JSObject;

public class shoppingcart 
extends Applet
{
/**
 * Display texts and column names; init overwrites each with the same-named applet parameter or its
 * default.
 */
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
String tmpString_1 = "";
String tmpString_2 = "";
String delimiterString = "";
String inputdelimiterString = "";
String HeadLinedelimiterString = "";

/**
 * Header row written first by SaveShoppingCart; LoadShoppingCart requires it as the prefix of a
 * file's first line.
 */
String headline = "";

String saveCartAtOnce;
public void init(){		

	openDialogTitle    			= getParam("openDialogTitle", "Open Shopping Cart");
	saveDialogTitle    			= getParam("saveDialogTitle", "Save File As");
	errorMessageInvalidFileFormat = getParam("errorMessageInvalidFileFormat", "Invalid File Format!\nLoading stopped.");
	delimiterString 				= getParam("delimiterString", "||"); 
	inputdelimiterString 		= getParam("inputdelimiterString", ";");
	HeadLinedelimiterString		= getParam("HeadLinedelimiterString" , ",");
	articleNumberString			= getParam("articleNumberString" , "Article Number");
	articleNameString 			= getParam("articleNameString" , "Article");
	amountString					= getParam("amountString" , "Amount");
	priceString						= getParam("priceString" , "Price");
	FileNameString 				= getParam("FileNameString" , "file");
	VariantString 					= getParam("VariantString" , "Variant");
	CurrencyString					= getParam("CurrencyString" , "Currency");
	FileString 						= getParam("FileString" , "File");
	ExtraString						= getParam("ExtraString" , "Extra");
	CadfileString 					= getParam("CadfileString" , "Cadfile");
	tmpString_1 					= getParam("tmpString_1" , "");
	tmpString_2 					= getParam("tmpString_2" , "");
	
	// With default parameters and empty tmpString_1 and tmpString_2 this gives "Article
	// Number||Article||Variant||Price||Currency||||Amount||File||Extra||||Cadfile". Any change to
	// these parameters also changes which saved files will load.
	headline = articleNumberString + delimiterString + 
				  articleNameString + delimiterString + 
				  VariantString + delimiterString +
				  priceString + delimiterString +
				  CurrencyString + delimiterString +
				  tmpString_1 + delimiterString +
				  amountString + delimiterString +
				  FileString + delimiterString +
				  ExtraString + delimiterString +
				  tmpString_2 + delimiterString +
				  CadfileString; 
				  
	saveCartAtOnce = getParameter("saveCartAtOnce");
    	// The check ignores case, so "TRUE" saves, but surrounding spaces prevent the save, and so
    	// does an absent parameter.
    	AccessController.doPrivileged(new PrivilegedAction() { 
    		public Object run() {
    			if ( saveCartAtOnce != null && saveCartAtOnce.toLowerCase().compareTo("true")==0 )
    				SaveShoppingCart(); 
				return null; 
			} 
		} );
}

public void SaveShoppingCart()
{   	
	// The page's script calls this with the page's rights; the dialog and the file need the
	// applet's own.
	AccessController.doPrivileged(new PrivilegedAction() {
		public Object run() {
			// This splitter is fixed and independent of delimiterString. StringTokenizer treats
			// each character as its own delimiter and drops empty tokens, so both "A||B" and "A|B"
			// give the two lines A and B.
			String myDeli = "||";
			String myFile = SaveDialog();
			if (myFile != null)
			{
				String Artikel = getParameter("Artikel");
				StringTokenizer stArticle = new StringTokenizer(Artikel, myDeli);
				try (DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(myFile), 128))) {
					// Each char is stored as two big-endian bytes, the form myReadLine reads back,
					// and every line, the last included, ends in '\n'.
					dos.writeChars(headline + "\n");
					while (stArticle.hasMoreTokens()) {
						String tmpArticle = stArticle.nextToken();
						dos.writeChars(tmpArticle + '\n');
					}
					dos.flush();
					System.out.println("Successfully wrote to the file named " + myFile + " -- go take a look at it!" );
				}
				catch(SecurityException e) {
					System.out.println("JavaSoft SaveShoppingCart: SecurityException\nMessage:" + e.getMessage() + "\nStackTrace:");
					e.printStackTrace(System.out);
				}
				catch(IOException ioe) {
					System.out.println("JavaSoft SaveShoppingCart: IOexception\nMessage:" + ioe.getMessage() + "\nStackTrace:");
					ioe.printStackTrace (System.out);
				}
			}
			return null;
		}
	} );
}

private String SaveDialog()
{
	try
	{
		// Builds the default name day_month_year_hour_minute_second.csv from local time. getMonth
		// counts from 0 and getYear from 1900, hence the corrections, and no field is zero-padded,
		// so 9:05 gives "9_5".
		Date now = new Date(System.currentTimeMillis());
		String strDay		= Integer.toString(now.getDate());
		String strMonth 	= Integer.toString(now.getMonth()+1);
		String strYear 	= Integer.toString(now.getYear()+1900);
		String strHoure 	= Integer.toString(now.getHours());
		String strMinutes = Integer.toString(now.getMinutes());
		String strSeconds = Integer.toString(now.getSeconds());
 
 		String strDate = strDay + "_" + strMonth + "_" + strYear + "_" + strHoure + "_" + strMinutes + "_" + strSeconds; 
   	   
		String SaveAs = strDate + ".csv";
   		FileDialog fd = new FileDialog(new Frame(), saveDialogTitle, FileDialog.SAVE);
   		fd.setFile(SaveAs);
	  	fd.show();
	   // A path needs both parts; if either is null, nothing is written.
	   if (fd.getDirectory() != null && fd.getFile() != null)
	   {
  			return fd.getDirectory()+fd.getFile();
	   }
	   else
	   {
 			return null;
	   }
	}
	catch(SecurityException e) 
	{
  		System.out.println("JavaSoft String SaveDialog: SecurityException\nMessage:" + e.getMessage() + "\nStackTrace:");
  		e.printStackTrace(System.out);
  		return null;
	}
}

public String OpenDialog()
{
   FileDialog fd = new FileDialog(new Frame(), openDialogTitle, FileDialog.LOAD);
   fd.show();
   if (fd.getFile() == null)
   {
		return null;
   }
   // The test is on the name only and is case-sensitive, so "cart.CSV" is rejected. The empty
   // string returned after the alert is not null, so LoadShoppingCart still tries to open it and
   // ends in its IOException handler.
   if (!fd.getFile().endsWith(".csv"))
   {
		JSObject.getWindow(this).eval("alert('"+escapeJs(errorMessageInvalidFileFormat)+"')");
	  	return "";
   }
   else
   {
      	return fd.getDirectory()+fd.getFile();
   }
}

private String getParam(String parName, String defValue)
{  
	// Only a missing parameter takes the default; a parameter set to the empty string is returned
	// as is.
	String parVal = getParameter(parName);
	if (parVal != null) 
	{
		return parVal;
	}
	else 
	{
		return defValue;      
	}
}

public void LoadShoppingCart()
{
	// with the applet's own rights, as in SaveShoppingCart
	AccessController.doPrivileged(new PrivilegedAction() {
		public Object run() {
			String myFile = OpenDialog();
			if (myFile != null)
			{
				String rl = "";
				try (DataInputStream dis = new DataInputStream( new BufferedInputStream(new FileInputStream(myFile), 128)))
				{
					String FirstLine = myReadLine(dis);
					// The first line need only start with headline, so it may carry extra text; a
					// file saved under other column parameters fails here and gets the alert.
					if (FirstLine != null && FirstLine.startsWith(headline))
					{		
						while ((rl=myReadLine(dis))!=null) 
						{
							// The file holds two-byte chars as written by writeChars, so it must be read
							// with readChar here; a plain-text CSV from another program will not match the
							// headline.
							// Each data line is passed to the page's addCSVArticle function unparsed;
							// importFinished is called only after the last line and only when the headline
							// matched.
							JSObject.getWindow(shoppingcart.this).eval("addCSVArticle('"+escapeJs(rl)+"')");
						}
						JSObject.getWindow(shoppingcart.this).call("importFinished", null);     
					}
					else
					{
						dis.close();
						JSObject.getWindow(shoppingcart.this).eval("alert('"+escapeJs(errorMessageInvalidFileFormat)+"')");
					}
				} 
				catch(SecurityException e) 
				{
					System.out.println("JavaSoft LoadShoppingCart: SecurityException\nMessage:" + e.getMessage() + "\nStackTrace:");
					e.printStackTrace(System.out);
				}
				catch(IOException ioe) 
				{
					System.out.println("JavaSoft LoadShoppingCart: IOexception\nMessage:" + ioe.getMessage() + "\nStackTrace:");
					ioe.printStackTrace (System.out);
				}
				catch(Exception exc) {
					System.out.println("JavaSoft LoadShoppingCart: Exception\nMessage:" + exc.getMessage() + "\nStackTrace:");
					exc.printStackTrace (System.out);
				}
			}
			return null;
		}
	} );
}

// Escapes text for use inside a single-quoted JavaScript string literal
private String escapeJs(String text)
{
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < text.length(); i++)
	{
		// Quotes, backslashes and line breaks would otherwise end or break the single-quoted
		// literal passed to eval; for example, It's becomes It\'s.
		char c = text.charAt(i);
		switch (c)
		{
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default: sb.append(c);
		}
	}
	return sb.toString();
}

// Reads two-byte chars up to the next '\n'; returns null at end of stream
private String myReadLine(DataInputStream dis)
{
	String line = "";
	char tmp;
	try {
		 // The '\n' that ends a line is not kept. If the stream ends before one, the EOFException
		 // makes the method return null, so a final line without '\n' is dropped.
		 while ((tmp = dis.readChar()) != '\n') {
			line += tmp;
		 }
		 return line;
	}
	catch(IOException ioexc) {
		return null;
	}
}
}
