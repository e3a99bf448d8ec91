/*
 * Command-line tool that writes, lists and removes encrypted software product keys on machines
 * reached over IPMI. main parses the options and branches on -c. activate reads a list file
 * through readProductKeyList, then logs in for each entry and passes its key to
 * ProductKeyActivation. query walks FRU indexes 1 to 254, decrypting each stored key with
 * readProductKey and re-encrypting its secret data to see which MAC it matches. clear removes one
 * key by index. Most user errors print a message and exit with status 0, and most failures on one
 * list entry are reported without stopping the rest.
 */
package com.velvera.swproductkey;

import com.sun.org.apache.xml.internal.security.utils.Base64;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ssm.ipmi.SsmIPMI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingArgumentException;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.cli.UnrecognizedOptionException;
import org.apache.log4j.varia.NullAppender;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.IPMILoginException;
import unnamed.MissingCredentialsException;

public class ActivationTool
{
  /**
   * Shared by main and the static helpers; error and debug messages are prefixed with the target
   * IP in parentheses.
   */
  private static Logger logger = LoggerFactory.getLogger(ActivationTool.class);

  /**
   * Reads the whole file into memory first, then turns each remaining line into an entry with
   * ProductKeyListInstance.parseAProductKeyListInstance. Any exception from parsing a line
   * propagates and aborts the whole list. A list with no usable lines throws instead of returning
   * an empty array.
   */
  private static ProductKeyListInstance[] readProductKeyList(String fileName)
      throws InvalidProductKeyListFormatException, FileNotFoundException
  {
    List<String> lines = new ArrayList<String>();
    List<ProductKeyListInstance> instances = new ArrayList<ProductKeyListInstance>();
    try
    {
      File file = new File(fileName);
      FileReader fileReader = new FileReader(file);
      BufferedReader bufferedReader = new BufferedReader(fileReader);

      String line = null;
      while ((line = bufferedReader.readLine()) != null)
        lines.add(line);
      fileReader.close();
    }
    catch (FileNotFoundException e)
    {
      // The JDK message is replaced so main can print the exception text straight to the user.
      throw new FileNotFoundException("Error! Can not find \"" + fileName + "\".");
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

    int count = 0;
    Iterator iterator = lines.iterator();
    while (iterator.hasNext())
    {
      String line = (String)iterator.next();
      // Blank lines and lines starting with '#' are skipped
      if ((line.trim().length() != 0) && (line.trim().indexOf("#") != 0))
      {
        instances.add(ProductKeyListInstance.parseAProductKeyListInstance(line));
        count++;
      }
    }

    // count always equals instances.size(); it is zero when the file holds only blank or comment
    // lines, e.g. a file containing just "# header".
    if (count == 0)
      throw new InvalidProductKeyListFormatException("There is no product key in list file!");
    return (ProductKeyListInstance[])instances.toArray(new ProductKeyListInstance[0]);
  }

  /**
   * Prints a banner, the option table that commons-cli builds from options, and one sample
   * invocation for each command.
   */
  private void printUsage(Options options)
  {
    System.out.println("===============================================================================");
    System.out.println("Acmetek SW product key activation tool (20141227)");
    System.out.println("===============================================================================");
    HelpFormatter helpFormatter = new HelpFormatter();
    helpFormatter.printHelp("ActivationTool", options);
    System.out.println("Example:");
    System.out.println("activationtool -c activate -l PKLISTFILE -u ADMIN -p ADMIN");
    System.out.println("activationtool -c query -i 192.168.1.1 -u ADMIN -p ADMIN");
    System.out.println("activationtool -c clear -i 192.168.1.1 -u ADMIN -p ADMIN -x 1");
  }

  /**
   * Checks that the BMC accepts the activation's credentials, reads the software ID at FRU slot
   * index, and if the slot is used decrypts the stored key with the machine's MAC address and
   * parses it into a ProductKey. Returns null when the SWID is -1, which is treated as an empty
   * slot. The index must lie in 1..254.
   */
  private static ProductKey readProductKey(ProductKeyActivation activation, int index)
      throws InvalidSWFRUIndexException, IPMILoginException, IPMICmdErrorCompletionCodeException, InvalidProductKeyFormatException
  {
    // Rejected before any IPMI traffic; for example 0 and 255 throw here, and 254 is the highest
    // slot accepted, the same upper bound the query loop uses.
    if ((index <= 0) || (index >= 255)) {
      throw new InvalidSWFRUIndexException("Invalid FRU index for product key: " + index);
    }

    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    config.setIp(activation.ip);
    config.setUserName(activation.userName);
    config.setPassword(activation.password);
    // Failing fast here gives a clear credentials error instead of a later IPMI command failure.
    boolean loginable = SsmIPMI.isLoginable(config);
    if (!loginable) {
      ProductKeyActivation.logger.debug("Can not log in IPMI at {}.", activation.ip);
      throw new IPMILoginException("Error! Can not log in IPMI with ID " + activation.userName + " @" + activation.ip + ".");
    }

    byte swId = activation.getProductKeySWID(index);
    String macAddress = activation.getMacAddress();
    if (swId == -1) {
      return null;
    }

    // A key that does not decrypt with the current MAC is tried once more with the original MAC
    for (int attempt = 0; attempt < 2; attempt++)
    {
      try
      {
        // The raw bytes are Base64-encoded only because AESTool takes Base64 text;
        // ProductKey.getNumOfUnencryptBlock() is passed through as AESTool requires.
        String encryptedKey = Base64.encode(activation.getEncryptedProductKey(index));
        byte[] decrypted = AESTool.getBase64DecodeAndDecrypted(ProductKey.getNumOfUnencryptBlock(), macAddress, encryptedKey);
        return ProductKey.parseByteArray(decrypted);
      } catch (BadPaddingException e) {
        // Only this padding message is taken to mean the key did not decrypt. If an original MAC
        // is on record, the loop tries once more with it. Trace: attempt 0 fails, macAddress
        // becomes the original and the loop continues; attempt 1 fails and throws. Any other
        // exception is logged and rethrown as InvalidProductKeyFormatException.
        if (e.getMessage().equals("Given final block not properly padded")) {
          if (activation.getOriginalMac() == null) {
            throw new InvalidProductKeyFormatException("Product key at [" + index + "] is not valid.");
          }
          macAddress = activation.getOriginalMac();
          if (attempt + 1 >= 2) {
            throw new InvalidProductKeyFormatException("Product key at [" + index + "] is not valid!");
          }
        }
        else
        {
          logger.error("(" + activation.ip + ") " + e.getMessage());
          throw new InvalidProductKeyFormatException(e.getMessage());
        }
      } catch (Exception e) {
        logger.error("(" + activation.ip + ") " + e.getMessage());
        throw new InvalidProductKeyFormatException(e.getMessage());
      }
    }

    // Java requires a return after the loop; the attempt check above makes the loop itself return
    // or throw.
    return null;
  }

  /**
   * Entry point: parses the options, then runs activate, query or clear. The activate branch runs
   * one of two loops, depending on whether both -u and -p were given.
   */
  public static void main(String[] args)
  {
    // With no log4j.properties in the working directory, the root log4j appenders are replaced by
    // a NullAppender, so logging stays silent.
    if (!new File("log4j.properties").exists())
    {
      org.apache.log4j.Logger.getRootLogger().removeAllAppenders();
      org.apache.log4j.Logger.getRootLogger().addAppender(new NullAppender());
    }

    ActivationTool tool = new ActivationTool();

    CommandLineParser parser = new PosixParser();

    Options options = new Options();
    options.addOption("c", "cmd", true, "Which command to run. [activate|query|clear]");
    options.addOption("l", "listfile", true, "Product key list file.");
    options.addOption("u", "user", true, "IPMI user account.");
    options.addOption("p", "password", true, "IPMI user password.");
    options.addOption("i", "ip", true, "IPMI IP address.");
    options.addOption("x", "index", true, "Specify the index of a product key.");
    options.addOption("h", "help", false, "Show this page.");

    String command = null;
    try
    {
      CommandLine line = parser.parse(options, args);
      // -h takes precedence over every other option and exits before -c is checked.
      if (line.hasOption("h")) {
        tool.printUsage(options);
        System.exit(0);
      }

      if (!line.hasOption("c")) {
        System.out.println("Error! Need to provide -c or --cmd option.");
        tool.printUsage(options);
        System.exit(0);
      }

      command = line.getOptionValue("c");
      // activate requires only -l; -u and -p are optional defaults for entries that lack their own
      // credentials.
      if (command.equals("activate")) {
        if (!line.hasOption("l")) {
          System.out.println("Error! Need to provide -l or --listfile for product key list file.");
          System.exit(0);
        }
        String listFile = line.getOptionValue("l");

        ProductKeyListInstance[] instances = null;
        String user = null;

        try
        {
          // Both failures print the message and exit, so instances is non-null after this block.
          instances = readProductKeyList(listFile);
        } catch (FileNotFoundException e) {
          System.out.println(e.getMessage());
          System.exit(0);
        } catch (InvalidProductKeyListFormatException e) {
          System.out.println(e.getMessage());
          System.exit(0);
        }

        if (line.hasOption("u")) {
          user = line.getOptionValue("u");
        }
        String password = null;
        if (line.hasOption("p")) {
          password = line.getOptionValue("p");
        }

        // When both -u and -p are given, an entry uses its own ID and PW if it has both, and
        // otherwise uses the command-line pair; e.g. an entry without a PW logs in with the -u/-p
        // account.
        if ((user != null) && (password != null)) {
          ProductKeyListInstance[] entries = instances;
          int count = entries.length;
          for (int i = 0; i < count; i++) {
            ProductKeyListInstance instance = entries[i];
            try {
              try
              {
                // Credentials from the list file take precedence over the command line ones
                ProductKeyActivation activation;
                if ((instance.getId() != null) && (instance.getPw() != null)) {
                  // The login is probed before ProductKeyActivation is built. A bad account then
                  // becomes an IPMILoginException, which the generic handler below logs but does
                  // not print.
                  if (!ProductKeyActivation.isIpmiLoginable(instance.getIpAddress(), instance.getId(), instance.getPw())) {
                    throw new IPMILoginException("Error! Can not log in IPMI with ID " + instance.getId() + " @" + instance.getIpAddress() + ".");
                  }
                  activation = new ProductKeyActivation(instance.getIpAddress(), instance.getId(), instance.getPw());
                }
                else {
                  if (!ProductKeyActivation.isIpmiLoginable(instance.getIpAddress(), user, password)) {
                    throw new IPMILoginException("Error! Can not log in IPMI with ID " + user + " @" + instance.getIpAddress() + ".");
                  }
                  activation = new ProductKeyActivation(instance.getIpAddress(), user, password);
                }
                activation.activateProductKey(instance.getKey());
              }
              catch (InvalidSWFRUIndexException e) {
                // Both rethrows add the entry's MAC and IP to the message; the outer handlers
                // still catch them, so the loop moves on to the next entry.
                throw new InvalidSWFRUIndexException("Has problem in activating a product key for " + instance.getMacAddress() + "@" + instance.getIpAddress() + ". " + e.getMessage());
              }
              catch (IPMICmdErrorCompletionCodeException e) {
                // The completion code is carried over, so the hex code appears in the new message
                // again.
                throw new IPMICmdErrorCompletionCodeException(e.completionCode, "Has problem in activating a product key for " + instance.getMacAddress() + "@" + instance.getIpAddress() + ". " + e.getMessage());
              }
              String message = "Finish in activating a product key @" + instance.getIpAddress() + ".";
              System.out.println(message);
              logger.debug("(" + instance.getIpAddress() + ") " + message);
            }
            catch (BadPaddingException e)
            {
              // This padding message means the key did not decrypt and gets a short user message;
              // any other padding error prints and logs its raw text.
              if (e.getMessage().equals("Given final block not properly padded"))
                System.out.println("Error! Product key is not valid.");
              else {
                System.out.println(e.getMessage());
                logger.error("(" + instance.getIpAddress() + ") " + e.getMessage());
              }
            } catch (NoSWFRUSupportException e) {
              // Missing software FRU support ends the whole run, not just this entry.
              System.out.println(e.getMessage());
              System.exit(0);
            }
            catch (Exception e) {
              // Only messages containing "Duplicate" reach the console; every other failure goes
              // to the log alone.
              if (e.getMessage().indexOf("Duplicate") != -1) {
                System.out.println(e.getMessage());
              }
              logger.error("(" + instance.getIpAddress() + ") " + e.getMessage());
            }
          }

          return;
        }

        // Without both -u and -p, each entry must carry its own ID and PW. An entry without them
        // raises MissingCredentialsException, which is logged and skipped like any other failure.
        // NoSWFRUSupportException is not handled separately in this loop, so it is logged too and
        // the next entry is tried.
        ProductKeyListInstance[] entries = instances;
        int count = entries.length;
        for (int i = 0; i < count; i++) {
          ProductKeyListInstance instance = entries[i];
          try {
            if ((instance.getId() == null) || (instance.getPw() == null)) {
              throw new MissingCredentialsException("IPMI ID or PW can not be empry or null!");
            }

            if (!ProductKeyActivation.isIpmiLoginable(instance.getIpAddress(), instance.getId(), instance.getPw())) {
              throw new IPMILoginException("Error! Can not log in IPMI with ID " + instance.getId() + " @" + instance.getIpAddress() + ".");
            }

            try
            {
              ProductKeyActivation activation = new ProductKeyActivation(instance.getIpAddress(), instance.getId(), instance.getPw());
              activation.activateProductKey(instance.getKey());
            }
            catch (InvalidSWFRUIndexException e) {
              throw new InvalidSWFRUIndexException("Has problem in activating a product key for " + instance.getMacAddress() + "@" + instance.getIpAddress() + ". " + e.getMessage());
            }
            catch (IPMICmdErrorCompletionCodeException e) {
              throw new IPMICmdErrorCompletionCodeException(e.completionCode, "Has problem in activating a product key for " + instance.getMacAddress() + "@" + instance.getIpAddress() + ". " + e.getMessage());
            }
            String message = "Finish in activating a product key @" + instance.getIpAddress() + ".";
            System.out.println(message);
            logger.debug("(" + instance.getIpAddress() + ") " + message);
          }
          catch (BadPaddingException e)
          {
            if (e.getMessage().equals("Given final block not properly padded"))
              System.out.println("Error! Product key is not valid.");
            else {
              System.out.println(e.getMessage());
              logger.error("(" + instance.getIpAddress() + ") " + e.getMessage());
            }
          }
          catch (Exception e) {
            if (e.getMessage().indexOf("Duplicate") != -1) {
              System.out.println(e.getMessage());
            }
            logger.error("(" + instance.getIpAddress() + ") " + e.getMessage());
          }
        }

        return;
      }
      // query and clear target one BMC and need -i, -u and -p, checked in that order, so only the
      // first missing option is reported.
      if ((command.equals("query")) || (command.equals("clear"))) {
        if (!line.hasOption("i")) {
          System.out.println("Error! Need to provide -i or --ip for IP address.");
          System.exit(0);
        }
        if (!line.hasOption("u")) {
          System.out.println("Error! Need to provide -u or --user for IPMI user account.");
          System.exit(0);
        }
        if (!line.hasOption("p")) {
          System.out.println("Error! Need to provide -p or --password for IPMI user password.");
          System.exit(0);
        }

        String ip = line.getOptionValue("i");
        String user = line.getOptionValue("u");
        String password = line.getOptionValue("p");
        // A failed login exits before any ProductKeyActivation is built.
        if (!ProductKeyActivation.isIpmiLoginable(ip, user, password)) {
          System.out.println("Error! Can not log in IPMI with ID " + user + " @" + ip + ".");
          System.exit(0);
        }

        try
        {
          ProductKeyActivation activation = new ProductKeyActivation(ip, user, password);
          if (command.equals("query")) {
            int numOfProductKey = activation.getNumOfProductKey();
            String message = "Number of product keys: " + numOfProductKey;
            System.out.println(message);
            logger.debug("(" + ip + ") " + message);
            // The count only decides whether to scan; the loop still probes every index from 1 to
            // 254 and does not stop after numOfProductKey hits.
            if (numOfProductKey > 0) {
              for (int index = 1; index < 255; index++) {
                // Checking the SWID here means empty slots skip readProductKey's login probe and
                // decryption.
                byte swId = activation.getProductKeySWID(index);
                if (swId != -1) {
                  try {
                    ProductKey key = readProductKey(activation, index);

                    if (key == null) continue;
                    // Double check result: 0 no secret data, 1 matches current MAC, 2 matches original MAC, -1 no match
                    int doubleCheck = -1;
                    // Prints one line per key: "[index] name", then the version, the invoice, the
                    // creation date, a nonzero expiration date and the property bytes in hex, each
                    // only if present. For example, property {0x01, 0x2A} prints "01 2A ".
                    System.out.print("[" + index + "] ");
                    System.out.print(key.getSWName());
                    if (key.getSWVersion().length() > 0) {
                      System.out.print(", version: " + key.getSWVersion());
                    }
                    if (key.getInvoiceNum().length() > 0) {
                      System.out.print(", invoice: " + key.getInvoiceNum());
                    }
                    System.out.print(", creation date: " + key.getKeyCreationDate());
                    // An expiration time of 0 ms means no expiration and is left out.
                    if (key.getExpirationDate().getTime() != 0L) {
                      System.out.print(", expiration date: " + key.getExpirationDate());
                    }

                    if ((key.getKeyProperty() != null) && (key.getKeyProperty().length > 0)) {
                      System.out.print(", property: ");
                      byte[] keyProperty = key.getKeyProperty();
                      int propertyLength = keyProperty.length;
                      for (int j = 0; j < propertyLength; j++) {
                        byte value = keyProperty[j];
                        System.out.format("%02X ", new Object[] { Byte.valueOf(value) });
                      }
                    }

                    byte[] secretData;
                    // Present secret data is encrypted again from its raw form with the current
                    // MAC. A byte-for-byte match gives DC 1. Failing that, the original MAC is
                    // tried when the condition below allows it, and a match gives DC 2. If the
                    // array lengths differ, DC stays at -1.
                    if ((secretData = key.getSecretData()) != null) {
                      try {
                        String originalMac = activation.getOriginalMac();

                        String macAddress = activation.getMacAddress();
                        byte[] encrypted = AESSecretData.getEncryptedSecretData(macAddress, key.getRawSecretData());
                        if (secretData.length == encrypted.length) {
                          int mismatches = 0;
                          for (int j = 0; j < secretData.length; j++)
                            if (secretData[j] != encrypted[j]) mismatches++;
                          if (mismatches == 0) {
                            doubleCheck = 1;
                          }
                          else {
                            if ((originalMac != null) &&
                              (originalMac != macAddress)) {
                              byte[] encryptedWithOriginal = AESSecretData.getEncryptedSecretData(originalMac, key.getRawSecretData());
                              if (secretData.length == encryptedWithOriginal.length) {
                                mismatches = 0;
                                for (int j = 0; j < secretData.length; j++)
                                  if (secretData[j] != encryptedWithOriginal[j]) mismatches++;
                                if (mismatches == 0)
                                  doubleCheck = 2;
                              }
                            }
                          }
                        }
                      } catch (Exception e) {
                        // A failure during the check prints a stack trace and leaves DC at -1, so
                        // the key is reported as not good unless it has expired.
                        System.out.println("Has problem in double checking....");
                        e.printStackTrace();
                      }
                    }
                    else {
                      // With no secret data there is nothing to compare; DC 0 still counts as good
                      // below.
                      doubleCheck = 0;
                    }
                    System.out.print(", DC:" + doubleCheck);
                    // Expiry is reported ahead of the DC result; DC values 0, 1 and 2 all print as
                    // good.
                    if (activation.isProductKeyExpired(key))
                      System.out.println(" (Key is expired.)");
                    else if (doubleCheck == -1)
                      System.out.println(" (Key is not good.)");
                    else {
                      System.out.println(" (Key is good.)");
                    }
                    System.out.println();
                  } catch (InvalidSWFRUIndexException e) {
                    // Errors for one index are reported and the scan goes on with the next index.
                    e.printStackTrace();
                  }
                  catch (IPMILoginException e) {
                    e.printStackTrace();
                  }
                  catch (InvalidProductKeyFormatException e) {
                    System.out.println(e.getMessage());
                  }
                }
              }
            }
          } else if (command.equals("clear")) {
            // -x is checked only for clear, after the login and after ProductKeyActivation has
            // been built.
            if (!line.hasOption("x")) {
              System.out.println("Error! Need to provide -x or --index for the index of a product key.");
              System.exit(0);
            }
            String indexValue = line.getOptionValue("x");
            Integer index;
            try {
              // A non-numeric value such as "abc" becomes null and exits below; an out-of-range
              // number is reported through the InvalidSWFRUIndexException handler.
              index = Integer.parseInt(indexValue);
            } catch (NumberFormatException e) {
              index = null;
            }
            if (index == null) {
              System.out.println("Error! Invalid -x option value: " + indexValue);
              System.exit(0);
            }
            try {
              activation.clearProductKey(index.intValue());
              // Printed only after clearProductKey returns without throwing.
              String message = "Clearing the product key at [" + index.intValue() + "].";
              System.out.println(message);
              logger.debug("(" + ip + ") " + message);
            } catch (InvalidSWFRUIndexException e) {
              String message = "Error! " + e.getMessage();
              System.out.println(message);
              logger.error("(" + ip + ") " + message);
              System.exit(0);
            }
          }
        } catch (IPMICmdErrorCompletionCodeException e) {
          // An error completion code prints a stack trace and main returns normally.
          e.printStackTrace();
        } catch (NoSWFRUSupportException e) {
          System.out.println(e.getMessage());
          System.exit(0);
        }
        return;
      }
      // Any -c value other than activate, query or clear ends up here; the comparisons are
      // case-sensitive, so "Query" is rejected.
      System.out.println("Error! Unsupported command: " + command);
      System.exit(0);
    }
    catch (MissingArgumentException e) {
      // Caught before the broader ParseException, e.g. for "-c" given with no value.
      System.out.println("Error! " + e.getMessage());
    }
    catch (ParseException e) {
      // Unknown options get a short error; other parse failures print a stack trace.
      if ((e instanceof UnrecognizedOptionException))
        System.out.println("Error! " + e.getMessage());
      else
        e.printStackTrace();
    }
  }
}
