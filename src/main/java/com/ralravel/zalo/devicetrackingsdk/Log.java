/*
 * Wraps android.util.Log so that messages reach logcat only after a key check passes. initLogger
 * starts a thread that encrypts a fixed string with the RSA public key in the two constants,
 * decrypts it with a private key read from Private.key on external storage, and sets isLogEnabled
 * if the text comes back unchanged. Every d, e, i, v and w overload funnels into the two private
 * log methods, which format the text and filter by logLevel and isLogEnabled. Until that thread
 * finishes, and whenever the check fails, all output is dropped.
 */
package com.ralravel.zalo.devicetrackingsdk;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Locale;

import javax.crypto.Cipher;

public class Log {

  /**
   * Mirrors the platform priorities (VERBOSE 2 up to ERROR 6) so the comparison in log can order
   * them numerically.
   */
  public static final int VERBOSE = android.util.Log.VERBOSE;
  public static final int DEBUG = android.util.Log.DEBUG;
  public static final int INFO = android.util.Log.INFO;
  public static final int WARN = android.util.Log.WARN;
  public static final int ERROR = android.util.Log.ERROR;

  private static final String PUBLIC_KEY_MODULUS =
      "22637809471279133893662043908391337743321861209177166522382139887120366690347181325323740993526428367790523776457961018573543173640737676514665701744913763386680329240863349614572071570172057469308534604161382559388069108007598833693897264165286612408222028999377279754059762001516757271703748760845179263028592755017468108383398382002571895076918536177439684099514568621095813483329741636069259727526698942740756078781249943534143845930031844773389385252741225287280982154567390133403824680971247664926671770130665294145910038724050332080911921014596236882085134974121100892571602309801279667267357867094093149197047";

  private static final String PUBLIC_KEY_EXPONENT = "65537";
  /**
   * Built once at class load, so the key is always looked for directly under the external storage
   * root.
   */
  private static final String PRIVATE_KEY_FILE =
      Environment.getExternalStorageDirectory().getAbsolutePath() + "/Private.key";

  /**
   * Starts at DEBUG, so verbose messages are dropped unless setLogLevel lowers it.
   */
  private static int logLevel = DEBUG;

  /**
   * Written only by the thread started in initLogger; stays false if the key file is missing or
   * the round trip fails.
   */
  private static boolean isLogEnabled = false;

  // Logging is only enabled when the private key on external storage
  // can decrypt data encrypted with the bundled public key.
  public static void initLogger() {
    // Both checks run on the caller's thread; if either fails no thread is started and logging
    // stays off.
    if (com.ralravel.zalo.zalosdk.common.Utils.isExternalStorageAvailable()
        && com.ralravel.zalo.zalosdk.common.Utils.isFileExists(PRIVATE_KEY_FILE)) {
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            String message = "Welcome to ZaloSDK Log !!";
            byte[] encryptedData = encryptData(message);
            String decrypt = decryptData(encryptedData);
            // decryptData returns an empty string on any failure, so a wrong or unreadable key
            // fails this comparison instead of throwing.
            if (decrypt.equals(message)) {
              isLogEnabled = true;
            }
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }).start();
    }
  }

  public static void setLogLevel(int logLevel) {
    // Once the key check has passed, the argument is ignored and the level is pinned to DEBUG; a
    // call made before that thread finishes keeps the caller's level instead.
    if (isLogEnabled) {
      Log.logLevel = DEBUG;
    } else Log.logLevel = logLevel;
  }

  public static void d(String msg) {
    d("ZDT", msg);
  }

  /**
   * With two Strings Java picks d(String tag, String msg), so d("A", "b") logs "b" under tag A;
   * this overload is reached only when the argument after the format is not a String, and e, i, v
   * and w resolve the same way.
   */
  public static void d(String format, Object... args) {
    d("ZDT", format, args);
  }

  public static void d(String tag, String msg) {
    log(DEBUG, tag, msg);
  }

  public static void d(Class<?> tag, String msg) {
    log(DEBUG, tag.getSimpleName(), msg);
  }

  public static void d(String tag, String format, Object... args) {
    log(DEBUG, tag, format, args);
  }

  public static void d(Class<?> tag, String format, Object... args) {
    log(DEBUG, tag.getSimpleName(), format, args);
  }

  public static void e(String msg) {
    e("ZDT", msg);
  }

  public static void e(String format, Object... args) {
    e("ZDT", format, args);
  }

  public static void e(String tag, String msg) {
    log(ERROR, tag, msg);
  }

  public static void e(Class<?> tag, String msg) {
    log(ERROR, tag.getSimpleName(), msg);
  }

  public static void e(String tag, String format, Object... args) {
    log(ERROR, tag, format, args);
  }

  public static void e(Class<?> tag, String format, Object... args) {
    log(ERROR, tag.getSimpleName(), format, args);
  }

  public static void e(Exception ex) {
    e("ZDT", ex);
  }

  public static void e(String tag, Exception ex) {
    String msg = android.util.Log.getStackTraceString(ex);
    log(ERROR, tag, msg);
  }

  public static void e(Class<?> tag, Exception ex) {
    String msg = android.util.Log.getStackTraceString(ex);
    log(ERROR, tag.getSimpleName(), msg);
  }

  public static void i(String msg) {
    i("ZDT", msg);
  }

  public static void i(String format, Object... args) {
    i("ZDT", format, args);
  }

  public static void i(String tag, String msg) {
    log(INFO, tag, msg);
  }

  public static void i(Class<?> tag, String msg) {
    log(INFO, tag.getSimpleName(), msg);
  }

  public static void i(String tag, String format, Object... args) {
    log(INFO, tag, format, args);
  }

  public static void i(Class<?> tag, String format, Object... args) {
    log(INFO, tag.getSimpleName(), format, args);
  }

  public static void v(String msg) {
    v("ZDT", msg);
  }

  public static void v(String format, Object... args) {
    v("ZDT", format, args);
  }

  public static void v(String tag, String msg) {
    log(VERBOSE, tag, msg);
  }

  public static void v(Class<?> tag, String msg) {
    log(VERBOSE, tag.getSimpleName(), msg);
  }

  public static void v(String tag, String format, Object... args) {
    log(VERBOSE, tag, format, args);
  }

  public static void v(Class<?> tag, String format, Object... args) {
    log(VERBOSE, tag.getSimpleName(), format, args);
  }

  public static void w(String msg) {
    w("ZDT", msg);
  }

  public static void w(String format, Object... args) {
    w("ZDT", format, args);
  }

  public static void w(String tag, String msg) {
    log(WARN, tag, msg);
  }

  public static void w(Class<?> tag, String msg) {
    log(WARN, tag.getSimpleName(), msg);
  }

  public static void w(String tag, String format, Object... args) {
    log(WARN, tag, format, args);
  }

  public static void w(Class<?> tag, String format, Object... args) {
    log(WARN, tag.getSimpleName(), format, args);
  }

  private static void log(int priority, String tag, String format, Object... args) {
    // A null format drops the message silently. Formatting runs before the level check, so it
    // costs time even for filtered messages, and mismatched specifiers make String.format throw to
    // the caller.
    if (format != null) {
      String msg = String.format(Locale.getDefault(), format, args);
      log(priority, tag, msg);
    }
  }

  private static void log(int priority, String tag, String msg) {
    // Both conditions must hold: with logLevel at DEBUG (3), an INFO (4) message passes and a
    // VERBOSE (2) one is dropped, and nothing passes while isLogEnabled is false.
    if (priority >= logLevel && isLogEnabled) {
      android.util.Log.println(priority, tag, msg);
    }
  }

  @SuppressLint("TrulyRandom")
  private static byte[] encryptData(String data) throws IOException {
    // Uses the default charset, as does the decoding in decryptData, so the round trip yields
    // equal text.
    byte[] dataToEncrypt = data.getBytes();
    byte[] encryptedData = null;
    try {
      // Any failure here leaves encryptedData null, which initLogger still passes on to
      // decryptData.
      BigInteger modulus = new BigInteger(PUBLIC_KEY_MODULUS);
      BigInteger exponent = new BigInteger(PUBLIC_KEY_EXPONENT);
      RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, exponent);
      KeyFactory fact = KeyFactory.getInstance("RSA");
      PublicKey pubKey = fact.generatePublic(rsaPublicKeySpec);
      // Plain "RSA" leaves mode and padding to the provider default; decryptData uses the same
      // string so both ends match.
      Cipher cipher = Cipher.getInstance("RSA");
      cipher.init(Cipher.ENCRYPT_MODE, pubKey);
      encryptedData = cipher.doFinal(dataToEncrypt);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return encryptedData;
  }

  public static String decryptData(byte[] data) throws IOException {
    // Starts empty, so any exception, including a null key or null input, yields an empty string.
    String result = "";
    try {
      PrivateKey privateKey = readPrivateKeyFromFile(PRIVATE_KEY_FILE);
      Cipher cipher = Cipher.getInstance("RSA");
      cipher.init(Cipher.DECRYPT_MODE, privateKey);
      byte[] decryptedData = cipher.doFinal(data);
      result = new String(decryptedData);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  private static PrivateKey readPrivateKeyFromFile(String fileName) throws IOException {
    FileInputStream fis = null;
    ObjectInputStream ois = null;
    try {
      fis = new FileInputStream(new File(fileName));
      // Only BigInteger, its superclass Number and byte arrays (the parts of BigInteger's
      // serialized form) may be resolved. Any other class aborts reading with
      // InvalidClassException, which the catch below turns into a null return.
      ois = new ObjectInputStream(fis) {
        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc)
            throws IOException, ClassNotFoundException {
          String name = desc.getName();
          if (!"java.math.BigInteger".equals(name)
              && !"java.lang.Number".equals(name)
              && !"[B".equals(name)) {
            throw new InvalidClassException(name, "Unexpected class in key file");
          }
          return super.resolveClass(desc);
        }
      };
      // The file must hold the modulus first and then the private exponent, each as a serialized
      // BigInteger.
      BigInteger modulus = (BigInteger) ois.readObject();
      BigInteger exponent = (BigInteger) ois.readObject();
      RSAPrivateKeySpec rsaPrivateKeySpec = new RSAPrivateKeySpec(modulus, exponent);
      KeyFactory fact = KeyFactory.getInstance("RSA");
      PrivateKey privateKey = fact.generatePrivate(rsaPrivateKeySpec);

      return privateKey;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Streams are closed even after a failure; an error while closing is the only IOException
      // that reaches the caller.
      if (ois != null) {
        ois.close();
      }
      if (fis != null) {
        fis.close();
      }
    }
    return null;
  }
}
