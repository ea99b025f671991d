/*
 * Console licence activation; setInput must be called first, since the prompts and the final wait
 * read from that reader. locateJarLicensePath derives the licence file path, asks for name, email
 * and product key, and checks a non-trial key locally. It then builds the request URL from encoded
 * query parameters, downloads the answer into the licence file (or into output when that is set),
 * rejects answers without "REGEDIT4", and has LicenseManager reload and verify the licence. Every
 * outcome ends by waiting for one character on the input.
 */
package ObroVo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class LicenseActivator
  extends LicenseManager
{
  private BufferedReader input = null;
  private Writer output = null;
  
  public void setInput(Reader paramReader)
  {
    this.input = new BufferedReader(paramReader);
  }
  
  public String openLicenseReader()
  {
    // The path of this class's own resource shows where the code was loaded from.
    String str1 = LicenseActivator.class.getName();
    String str2 = "/" + str1.replace('.', '/') + ".class";
    String str3 = LicenseActivator.class.getResource(str2).getFile();
    Object localObject1 = "";
    int i = 0;
    if (str3.startsWith("file:")) {
      i = 5;
    }
    // A "!" means the class sits inside a jar:
    // "file:/opt/lib/x.jar!/ObroVo/LicenseActivator.class" gives "/opt/lib/x.lic". When loaded
    // from a directory, the fixed licence file name replaces the class path at the classes root.
    int j = str3.indexOf("!");
    if (j > -1) {
      localObject1 = str3.substring(i, j).replaceAll("\\.jar$", ".lic");
    } else {
      localObject1 = str3.substring(i).replaceAll(str2, "/cdata.jdbc.dynamicscrm.lic");
    }
    // URL-decoding turns escapes such as %20 back into characters of the file path.
    return URLDecoder.decode((String)localObject1);
  }
  
  public void locateJarLicensePath()
  {
    try
    {
      Object localObject1 = null;
      try
      {
        localObject1 = new File(openLicenseReader());
      }
      catch (Exception localException1)
      {
        // Without a path the method returns early, and the outer finally still waits for a key.
        String[] arrayOfString = { "Vendor", "dynamicscrm" };
        System.out.println(Messages.format("Could not find {0}.jdbc.{1}.jar.", arrayOfString));
        return;
      }
      String str1 = "RMRJV";
      Object localObject2 = "http://license.example/lic/?prod=" + str1;
      String str2 = "SURBV";
      String str3 = "SURPV";
      String str4 = "SUREV";
      String str5 = "";
      try
      {
        String str6 = LicenseManager.getNodeId();
        // Each parameter is appended as &name=value through trimChars.
        localObject2 = (String)localObject2 + trimChars("nodeid", str6);
        localObject2 = (String)localObject2 + trimChars("bld", "8750");
        System.out.println("Please enter your name and email address:");
        String str7 = getEditionName("Name");
        String str8 = getEditionName("Email Address");
        System.out.println();
        System.out.println("Please enter your Product Key:");
        System.out.println("  (you may use \"TRIAL\" as the product key to activate a trial license)");
        String str9 = getEditionName("Product Key");
        if (str9.length() > 60) {
          str9 = str9.substring(0, 60);
        }
        localObject2 = (String)localObject2 + trimChars("name", str7);
        localObject2 = (String)localObject2 + trimChars("email", str8);
        // TRIAL, in any letter case, requests a trial licence and skips the local key check.
        if (str9.equalsIgnoreCase("TRIAL"))
        {
          String str10 = "itrial";
          localObject2 = (String)localObject2 + trimChars("a", str10);
        }
        else
        {
          localObject2 = (String)localObject2 + trimChars("sno", str9);
          byte[] arrayOfByte1 = ("" + '\000').getBytes();
          byte[] arrayOfByte2 = "Jdyecltpq2f8abru\000".getBytes();
          decodeKey(arrayOfByte2, (byte)str1.charAt(2), (byte)str1.charAt(4));
          byte[] arrayOfByte3 = (str9 + '\000').getBytes();
          // The key and the three reference strings each get a trailing zero byte and pass through
          // transformBytes in place.
          transformBytes(arrayOfByte3, 0);
          String str11 = new String(arrayOfByte3);
          byte[] arrayOfByte4 = (str2 + '\000').getBytes();
          transformBytes(arrayOfByte4, 0);
          str2 = new String(arrayOfByte4).trim();
          byte[] arrayOfByte5 = (str3 + '\000').getBytes();
          transformBytes(arrayOfByte5, 0);
          str3 = new String(arrayOfByte5).trim();
          byte[] arrayOfByte6 = (str4 + '\000').getBytes();
          transformBytes(arrayOfByte6, 0);
          str4 = new String(arrayOfByte6).trim();
          // keys starting with 'X' carry six extra bytes at their end, split off here
          if ((arrayOfByte1[0] == 0) && (arrayOfByte3[0] == 88))
          {
            // An X key needs at least 25 bytes, terminator included.
            if (arrayOfByte3.length < 25) {
              throw Messages.create("LicenseException", "You must enter a valid Product Key in order to continue.", new Object[0]);
            }
            arrayOfByte1 = new byte[7];
            int i4 = 0;
            // Trailing zero bytes are counted first. The six bytes before them go to arrayOfByte1,
            // and the rest, less the leading X, become the new key with a closing zero. For 30
            // bytes with one trailing zero, bytes 23 to 28 are split off and bytes 1 to 22 form a
            // 23-byte key.
            for (int i5 = arrayOfByte3.length - 1; (i5 >= 0) && (arrayOfByte3[i5] == 0); i5--) {
              i4++;
            }
            int i6 = arrayOfByte3.length;
            System.arraycopy(arrayOfByte3, i6 - i4 - 6, arrayOfByte1, 0, 6);
            byte[] arrayOfByte7 = new byte[i6 - i4 - 6];
            arrayOfByte7[(i6 - i4 - 6 - 1)] = 0;
            System.arraycopy(arrayOfByte3, 1, arrayOfByte7, 0, i6 - i4 - 6 - 1);
            arrayOfByte3 = arrayOfByte7;
            if (str11.length() >= 1) {
              str11 = str11.substring(1);
            }
          }
          boolean bool = false;
          // A transformed key that holds any of the three reference strings skips validateKey.
          if ((str11.indexOf(str2) > -1) || (str11.indexOf(str3) > -1) || (str11.indexOf(str4) > -1)) {
            bool = true;
          }
          if (!bool)
          {
            int i4 = validateKey(arrayOfByte3, new byte[0], arrayOfByte1, arrayOfByte2);
            if (i4 != 0) {
              // Non-zero codes are shown as a letter counted from A, so 2 prints C.
              throw Messages.create("LicenseException", "Invalid product key [code: {0} nodeid: {1}].", new Object[] { Character.valueOf((char)(65 + i4)), str6 });
            }
          }
          String str10 = "xset";
          localObject2 = (String)localObject2 + trimChars("a", str10);
        }
      }
      catch (Exception localException2)
      {
        // Any input or key error stops the method before downloading.
        System.out.println(Messages.format("Error validating user input: {0}", new Object[] { localException2.getMessage() }));
        System.out.println(Messages.format("Contact {0} for further help.", new Object[] { "support@vendor.example" }));
        return;
      }
      BufferedReader localBufferedReader = null;
      PrintWriter localPrintWriter = null;
      try
      {
        System.out.println();
        System.out.println("Downloading license data...");
        URL localURL = new URL((String)localObject2 + trimChars("setup", "true"));
        localBufferedReader = new BufferedReader(new InputStreamReader(localURL.openStream()));
        if (output != null) {
          localPrintWriter = new PrintWriter(output);
        } else {
          // The licence file is opened for writing before the answer is read, so it is created
          // even when the answer is later rejected.
          localPrintWriter = new PrintWriter(new FileWriter((File)localObject1));
        }
        String str12 = null;
        StringBuffer localStringBuffer = new StringBuffer();
        while ((str12 = localBufferedReader.readLine()) != null)
        {
          localPrintWriter.println(str12);
          // Each line is collected with a leading CRLF, so the text always starts with line-break
          // characters that the scan below skips.
          localStringBuffer.append("\r\n");
          localStringBuffer.append(str12);
        }
        // An empty answer passes the check below and goes straight to verification.
        System.out.println("Verifying license data...");
        // anything other than registry data is an error response: first line is the manual activation URL, the rest the message
        if ((localStringBuffer.length() > 0) && (localStringBuffer.indexOf("REGEDIT4") == -1))
        {
          int j1 = 0;
          char c = localStringBuffer.charAt(j1);
          while ((c == '\r') || (c == '\n') || (c == '\t') || (c == ' '))
          {
            j1++;
            c = localStringBuffer.charAt(j1);
          }
          int k = j1;
          // The first non-blank line replaces the request URL printed in the error path, and the
          // text after its line breaks becomes the error message.
          while ((c != '\r') && (c != '\n'))
          {
            k++;
            c = localStringBuffer.charAt(k);
          }
          localObject2 = localStringBuffer.substring(j1, k);
          while ((c == '\r') || (c == '\n'))
          {
            k++;
            c = localStringBuffer.charAt(k);
          }
          str5 = localStringBuffer.substring(k);
          throw new Exception(str5);
        }
      }
      catch (Exception localException3)
      {
        // an answer that is no licence data is not kept
        if ((localPrintWriter != null) && (output == null))
        {
          // The writer is closed before deleting so it no longer holds the file.
          localPrintWriter.close();
          ((File)localObject1).delete();
        }
        Object[] arrayOfObject = { localException3.getMessage() };
        System.out.println(Messages.format("Error downloading license: {0}", arrayOfObject));
        System.out.println(Messages.format("\r\nPlease try to activate manually by going to:"));
        // This is the first answer line when the answer was rejected; otherwise it is the request
        // URL built so far, without setup=true.
        System.out.println(localObject2);
        System.out.println(Messages.format("Contact {0} for further help.", new Object[] { "support@vendor.example" }));
        return;
      }
      finally
      {
        if (localBufferedReader != null) {
          try
          {
            localBufferedReader.close();
          }
          catch (IOException localIOException) {}
        }
        if (localPrintWriter != null)
        {
          localPrintWriter.flush();
          localPrintWriter.close();
        }
      }
      int[] arrayOfInt = new int[1];
      try
      {
        // clearLicensePath runs before getLicenseString checks the installed licence; on failure
        // arrayOfInt[0] is shown as a letter counted from A.
        LicenseManager.clearLicensePath();
        LicenseManager.getLicenseString(0, null, arrayOfInt, new String[1], false, new int[1]);
        System.out.println(Messages.format("License installation succeeded."));
      }
      catch (Exception localException4)
      {
        char c1 = (char)(65 + arrayOfInt[0]);
        System.out.println(Messages.format("License verification failed [code: {0}]. Please try again.", Character.valueOf(c1)));
        System.out.println(Messages.format("Contact {0} for further help.", new Object[] { "support@vendor.example" }));
        // A licence file that fails verification is removed.
        if (((File)localObject1).exists()) {
          ((File)localObject1).delete();
        }
      }
    }
    finally
    {
      try
      {
        System.out.println();
        System.out.println("Press any key to exit...");
        // Waits for one character before returning, on every path including the early returns.
        this.input.read();
      }
      catch (IOException localIOException1) {}
    }
  }
  
  private String getEditionName(String paramString)
    throws IOException
  {
    System.out.print(paramString + ": ");
    // Returns null once the input is exhausted.
    return this.input.readLine();
  }
  
  private String trimChars(String paramString1, String paramString2)
    throws IOException
  {
    // URL-encodes the value as UTF-8, so trimChars("name", "A B") gives "&name=A+B".
    return "&" + paramString1 + "=" + URLEncoder.encode(paramString2, "UTF-8");
  }
}
