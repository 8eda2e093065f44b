/*
 * Copies every byte written through this stream to a file as well as to the given stream. Every
 * file write is flushed at once, so the file stays current.
 */
package misc;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Writes all it is given to a stream and to a new file, opened through JSR-75. Where the file
 * can't be opened it writes to the stream alone.
 */
public class LogPrintStream extends PrintStream {

private OutputStream file;

public LogPrintStream(OutputStream out,String url){
 // Autoflush is on, so println reaches the underlying stream at once.
 super(out,true);
 try{FileConnection fc=(FileConnection)Connector.open(url);
  // create fails when the file already exists or its folder is missing. Such failures, and errors
  // such as missing JSR-75 classes, leave file null.
  fc.create();
  file=fc.openOutputStream();
 }catch(Throwable t){}
}
public void write(byte buf[],int off,int len){
 super.write(buf,off,len);
 // After the first failed file write the file is dropped, and output goes on to the stream alone.
 if(file!=null)try{file.write(buf,off,len);file.flush();}
 catch(IOException e){file=null;}
}
}
