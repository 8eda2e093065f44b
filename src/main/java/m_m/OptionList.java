/*
 * Stores each midlet's options as one fixed-layout record in a record store. Entry i is kept at
 * record id i+1. add appends a new record, save overwrites one, and load reads one back into a
 * MidletOptions. open must come first, because every other call uses the store it opens.
 */
package m_m;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps one record of options per midlet, by position, in a record store.
 */
public class OptionList {

private RecordStore store;
/**
 * Holds a record while it is read. A record longer than maxRecordSize makes getRecord fail in load
 * before any field is set, so the options stay as they were.
 */
private byte buffer[];

public OptionList(int maxRecordSize){
 buffer=new byte[maxRecordSize];
}
public void open(String name){
 try{store=RecordStore.openRecordStore(name,true);}
 catch(RecordStoreException e){e.printStackTrace();}
}
public int size(){
 // Reports 0 when the store can't count its records.
 try{return store.getNumRecords();}
 catch(RecordStoreException e){return 0;}
}
// Record ids start at 1 and no record is deleted, so record i has id i+1.
public void load(int i,MidletOptions options){
 // Fields are read in the order toBytes writes them: key, hold time, mode, then one boolean per
 // type.
 try{int length=store.getRecord(i+1,buffer,0);
  DataInputStream in=new DataInputStream(new ByteArrayInputStream(buffer,0,length));
  options.key=in.readInt();
  options.holdTime=in.readInt();
  options.minimizeMode=in.readInt();
  for(int t=0;t<options.types.length;t++)options.types[t]=in.readBoolean();
 }catch(Exception e){e.printStackTrace();}
}
public void save(int i,MidletOptions options){byte record[]=toBytes(options);
 try{store.setRecord(i+1,record,0,record.length);}
 catch(RecordStoreException e){e.printStackTrace();}
}
/**
 * The new record takes id size()+1, which keeps its position in line with the entry order as long
 * as entries are added in order.
 */
public void add(MidletOptions options){byte record[]=toBytes(options);
 try{store.addRecord(record,0,record.length);}
 catch(RecordStoreException e){e.printStackTrace();}
}
/**
 * Each record comes to 15 bytes: three 4-byte ints and three 1-byte booleans.
 */
private static byte[] toBytes(MidletOptions options){
 ByteArrayOutputStream baos=new ByteArrayOutputStream();
 DataOutputStream out=new DataOutputStream(baos);
 try{
  out.writeInt(options.key);
  out.writeInt(options.holdTime);
  out.writeInt(options.minimizeMode);
  for(int t=0;t<options.types.length;t++)out.writeBoolean(options.types[t]);
 }catch(IOException e){}
 return baos.toByteArray();
}
}
