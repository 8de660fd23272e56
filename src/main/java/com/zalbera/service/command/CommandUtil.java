/*
 * Runs shell commands with root rights and reads device properties through getprop. command()
 * sends a command to one of two su shells, preferring the aischoolSU binary and falling back to
 * plain su. The static executeAischoolSuResult flag carries the outcome from one call to the next,
 * so after the first aischoolSU failure later calls go straight to su. The getOS* methods and
 * executeCommand run a command without a shell and keep only its first output line. They
 * substitute a default when that line is empty or reading fails.
 */
package com.zalbera.service.command;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.zalbera.service.log.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Locale;

public class CommandUtil {
	private static final String TAG        = CommandUtil.class.getSimpleName();
	/**
	 * Executable name that commandAischoolSu starts, which ProcessBuilder resolves through PATH.
	 * command() also looks for this substring to decide that a command must run under plain su.
	 */
	private static final String AISCHOOL_SU = "aischoolSU";
	/**
	 * The two values getOSABI can return.
	 */
	public static final String ARMABI = "arm";
	public static final String X86ABI = "x86";
	
	/*
	 * 是否命令可执行 true， 直接执行命令AisSuid， false，执行，CommonSU
	 */
	public static boolean executeAischoolSuResult = true;
	
	public static boolean command(String command) {
		boolean result = false;
		// A command that already invokes aischoolSU runs under plain su and leaves the flag
		// untouched.
		if (command.contains(AISCHOOL_SU)) {
			//命令中已含aischoolSU，直接用普通su执行
			result = commandCommonSU(command);
		} else if (!executeAischoolSuResult) {
			//之前无法执行aischoolsu，先执行Su方法
			result = commandCommonSU(command);
		} else {
			//之前可执行aischoolsu，直接执行命令aischoolsu 
			executeAischoolSuResult = commandAischoolSu(command);
			result = executeAischoolSuResult;
			// Example: the flag is true and aischoolSU exits with 1, so the flag becomes false, su
			// is tried and its result is returned. From then on the middle branch skips aischoolSU
			// until something sets the flag back to true.
			if (!executeAischoolSuResult) {
				//执行失败，再执行SU方法
				result = commandCommonSU(command);
			}
		}
		return result;
	}
	
	/**
	 * Returns true only when the su shell exits with status 0. Any exception, such as su being
	 * absent, yields false.
	 */
	private static boolean commandCommonSU(String command) {
		Process process = null;
		DataOutputStream os = null;
		boolean           ret = true;
		BufferedReader    is = null;
		try {
			Logger.i(TAG, "start su", true);
			process = new ProcessBuilder("su").redirectErrorStream(true).start();
			os = new DataOutputStream(process.getOutputStream());
			Logger.i(TAG, "command = " + command, true);
			// The command goes to the shell's stdin, followed by "exit" so the shell ends; without
			// it waitFor would keep waiting on an open shell. Its output (stderr merged into
			// stdout) is read to the end, so a full pipe never blocks the shell.
			os.writeBytes(command + "\n");
			os.writeBytes("exit\n");
			os.flush();
			is = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// The output is discarded; only the exit status decides the result.
			while (is.readLine() != null) {
			}

			int exitValue = process.waitFor();
			if (exitValue == 0) {
				ret = true;
			} else {
				ret = false;
			}

		} catch (Exception e) {
			ret = false;
			Logger.w(TAG, e.getLocalizedMessage(), e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					Logger.w(TAG, e.getLocalizedMessage(), e);
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
					Logger.w(TAG, e.getLocalizedMessage(), e);
				}
			}

			try {
				// If start() threw, process is still null, and the resulting NullPointerException
				// is caught and logged here.
				process.destroy();
			} catch (Exception e) {
				Logger.w(TAG, e.getLocalizedMessage(), e);
			}

		}
		
		if (ret) {
			Log.d(TAG, "Root SUC success!");
		} else {
			Log.d(TAG, "Root SUC fail!");
		}
		return ret;
	}
	
	/**
	 * Takes the same steps and follows the same result rules as commandCommonSU, but starts the
	 * aischoolSU binary. command() stores its result in the shared flag.
	 */
	private static boolean commandAischoolSu(String command) {
		Process process = null;
		DataOutputStream os = null;
		boolean           ret = true;
		BufferedReader    is = null;
	
		try {
			Logger.i(TAG, "start aischool su", true);
			process = new ProcessBuilder(AISCHOOL_SU).redirectErrorStream(true).start();
			os = new DataOutputStream(process.getOutputStream());
			Logger.i(TAG, "command = " + command, true);
			os.writeBytes(command + "\n");
			os.writeBytes("exit\n");
			os.flush();
			is = new BufferedReader(new InputStreamReader(process.getInputStream()));
			while (is.readLine() != null) {
			}

			int exitValue = process.waitFor();
			if (exitValue == 0) {
				ret = true;
			} else {
				ret = false;
			}
			

		} catch (Exception e) {
			ret = false;
			Logger.w(TAG, e.getLocalizedMessage(), e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					Logger.w(TAG, e.getLocalizedMessage(), e);
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
					Logger.w(TAG, e.getLocalizedMessage(), e);
				}
			}

			try {
				process.destroy();
			} catch (Exception e) {
				Logger.w(TAG, e.getLocalizedMessage(), e);
			}

		}
		if (ret) {
			Log.d(TAG, "Root aischool SU success!");
		} else {
			Log.d(TAG, "Root aischool SU fail!");
		}
		return ret;
	}


	/**
	 * Reads the first line of ro.product.cpu.abi. Any value containing "x86" in lower case, e.g.
	 * "x86_64", maps to "x86". Everything else gives "arm", including "arm64-v8a", an empty line
	 * and an IOException.
	 */
	public static String getOSABI() {
		String osabi = "arm";
		try {
			Process pp = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
			LineNumberReader input=new LineNumberReader(new InputStreamReader(pp.getInputStream()));
			String tmpStr=input.readLine();
			if (tmpStr != null && !tmpStr.equals("") && tmpStr.toLowerCase(Locale.getDefault()).contains(X86ABI)) {
				osabi = X86ABI;
			}
			Log.d("TAG", "ro.product.cpu.abi================" + osabi);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return osabi;

	}

	/**
	 * Returns the first line of ro.product.brand, or "zalbera" when that line is empty or reading
	 * fails.
	 */
	public static String getOSBRAND() {
		String osbrand = "zalbera";
		try {
			Process pp = Runtime.getRuntime().exec("getprop ro.product.brand");
			LineNumberReader input=new LineNumberReader(new InputStreamReader(pp.getInputStream()));
			String tmpStr=input.readLine();
			input.close();
			pp.destroy();
			if (tmpStr != null && !tmpStr.equals("")) {
				osbrand = tmpStr;
			}
			Log.d("TAG", "ro.product.brand================" + osbrand);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return osbrand;
	}

	/**
	 * Builds "<brand>_<serial>". The serial is ro.serialno or, when that value is rejected below,
	 * the ANDROID_ID, right-padded with zeros to at least 16 characters.
	 */
	public static String getOSSERIAL(Context context){
		String osserial = "";
		try {
			String osbrand = getOSBRAND();
			Process pp = Runtime.getRuntime().exec("getprop ro.serialno");
			LineNumberReader input=new LineNumberReader(new InputStreamReader(pp.getInputStream()));
			String tmpStr=input.readLine();
			input.close();
			pp.destroy();
			// Serials that are empty or contain "123456789" or "0000" are rejected, and the
			// ANDROID_ID is used instead.
			if (tmpStr != null && !tmpStr.equals("") && !tmpStr.contains("123456789") && !tmpStr.contains("0000")) {
				osserial = tmpStr;
			} else {
				osserial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}

			//不足16位时末尾补0
			if (osserial.length() < 16) {
				// Example: "a1b2c3" has 6 characters and gets ten "0"s. Values of 16 or more
				// characters are left as they are.
				for (;osserial.length() < 16; osserial += "0");
			}

			// Gives e.g. "zalbera_a1b2c30000000000". On IOException the result is "" with no brand
			// prefix.
			osserial = osbrand + "_" + osserial;
			Log.d("TAG", "ro.serialno================" + osserial);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return osserial;
	}
	
	
	/**
	 * Runtime.exec splits the command on whitespace and starts it without a shell, so pipes and
	 * redirections are not interpreted. Returns the first output line, or "" when there is none or
	 * an IOException occurs.
	 */
	public static String executeCommand(String command) {
		String result = "";
		try {
			Process pp = Runtime.getRuntime().exec(command);
			LineNumberReader input=new LineNumberReader(new InputStreamReader(pp.getInputStream()));
			String tmpStr=input.readLine();
			input.close();
			pp.destroy();
			if (tmpStr != null && !tmpStr.equals("")) {
				result = tmpStr;
			}
			Log.d("TAG", "getprop ro.product.model =" + result);
		} catch (IOException e) {
			Logger.w(TAG, e.getLocalizedMessage(), e);
		}
		return result;
	}
	/**
	 * Returns the model name from ro.product.model, or "" if it is unavailable.
	 */
	public static String getDeviceModel() {
		return executeCommand("getprop ro.product.model");
	}
}
