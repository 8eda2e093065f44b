/*
 * Checks that the log reaches both the console and a new file when the JSR-75 root exists, and the
 * console alone when it does not.
 */
package misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import calrarel.Host;

public class LogPrintStreamTest {

static ByteArrayOutputStream console=new ByteArrayOutputStream();
/**
 * Gives the folder the emulator's file system shows as root1 inside Host.home.
 */
static File root=new File(Host.home,".microemulator/filesystem/root1");

@BeforeClass
public static void start()throws Exception{
 // The root must exist before the launcher starts, or the log file can't be made.
 root.mkdirs();
 // Swapped before the start, so the console output is captured in console.
 System.setOut(new PrintStream(console,true));
 // Starts the emulator with its JSR-75 file system implementation.
 Host.start("--impl","org.microemu.cldc.file.FileSystem");
}

@Test
public void runningAMidletIsLoggedToTheConsoleAndToANewFileInRoot1()throws Exception{
 Host.command(0,"Run");
 Host.shown("Form sample");
 File logs[]=root.listFiles();
 // Exactly one file is expected, since the log always goes to a new file.
 assertEquals(1,logs.length);
 assertTrue(logs[0].getName().matches("log\\d+\\.txt"));
 assertEquals("running\n",new String(Files.readAllBytes(logs[0].toPath())));
 assertTrue(console.toString().contains("running\n"));
}

@Test
public void withoutTheRootItLogsToTheConsoleAlone(){
 ByteArrayOutputStream out=new ByteArrayOutputStream();
 // There is no root2, so opening the file fails and only the given stream gets the text.
 new LogPrintStream(out,"file:///root2/log.txt").println("alone");
 assertEquals("alone\n",out.toString());
}
}
