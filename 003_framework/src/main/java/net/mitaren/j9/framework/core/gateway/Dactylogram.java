/*
 * Builds and verifies time tickets. encode scrambles a timestamp string and embeds a digit
 * checksum; checkMsg reverses both steps and compares the recovered millisecond time with the
 * current time corrected by RemoteGateWayApi.getDiffTime.
 */
package net.mitaren.j9.framework.core.gateway;

import java.util.Date;

import net.mitaren.j9.framework.remote.RemoteGateWayApi;
import net.mitaren.j9.framework.util.ConvertUtil;
import net.mitaren.j9.framework.util.DateUtil;

public class Dactylogram {
	
	/**
	 * Returns -1 when the ticket time is within timeOut seconds of now, 2 for a null ticket, 3 for
	 * a checksum mismatch, 4 when outside the window, and 5 when anything throws, for example a
	 * ticket without a dash.
	 */
	public static int checkMsg(String dactyMsg,int timeOut){
		if(dactyMsg==null){
			return 2;
		}
		try {
			String msg = dc(dactyMsg);
			if(msg==null){
				return 3;
			}
			String ticketTimeStr = mt(msg);
			ticketTimeStr = ticketTimeStr.replaceAll("x", "");
			long t1 = System.currentTimeMillis()-RemoteGateWayApi.getDiffTime();
			long t2 = Long.valueOf(ticketTimeStr);
			System.out.println(Math.abs((t1-t2)/1000));
			System.out.println(RemoteGateWayApi.getDiffTime());
			System.out.println("t1:"+DateUtil.format(new Date(t1), "yyyy-MM-dd hh:mm:ss") + ",t2:"+DateUtil.format(new Date(t2), "yyyy-MM-dd hh:mm:ss")+"="+(t1-t2));
			// The millisecond gap is divided before abs is taken, so a gap of 59999 ms counts as
			// 59 seconds.
			if(Math.abs((t1-t2)/1000)<=timeOut){
				return -1;
			}else{
				return 4;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 5;
	}
	
	public static void main(String[] args) {
		long t = System.currentTimeMillis();
		String dc = ec(mt(""+t));
		System.out.println(dc);
		String msg = dc(dc);
		msg = mt(msg);
		msg = msg.replaceAll("x", "");
		long t2 = ConvertUtil.toLong(msg);
		System.out.println(t==t2);
	}
	
	private static String dc(String msg){
		String[] msgs = msg.split("-");
		int sl = Integer.valueOf(msgs[1]);
		StringBuffer msgBuf = new StringBuffer(msgs[0]);
		StringBuffer checkStrBuffer = new StringBuffer();
		int count=msgBuf.length()-1;
		for(int i=0;i<sl;i++){
			int index = count-(i*2);
			String checkStr = msgBuf.substring(index, index+1);
			checkStrBuffer.insert(0, checkStr);
			msgBuf.delete(index, index+1);
		}
		int temCheckSt = sc(msgBuf.toString());
		String checkStr = checkStrBuffer.toString();
		if(!String.valueOf(temCheckSt).equals(checkStr)){
			return null;
		}else{
			return msgBuf.toString();
		}
	}
	
	/**
	 * Inserts the checksum digits from the end, one at every other position, and appends their
	 * count after a dash for dc to strip. With text 5x3412, sc gives 503+412=915 and the result is
	 * 5x3491125-3.
	 */
	private static String ec(String text){
		String checkStr = String.valueOf(sc(text));
		StringBuffer buf = new StringBuffer(text);
		int count=text.length()+1;
		for(int i=checkStr.length()-1;i>=0;i--){
			count--;
			buf.insert(count, checkStr.charAt(i));
		}
		return buf.toString()+"-"+checkStr.length();
	}
	
	private static int sc(String text){
		String s1=text.substring(0,text.length()>>1);
		String s2=text.substring(text.length()>>1,text.length());
		return Integer.valueOf(s1.replace("x", "0"))+Integer.valueOf(s2);
	}
	
	public static String encode(String text){
		text = mt(text);
		return ec(text);
	}
	
	/**
	 * Pads odd-length text with x and reverses the order of two-character pairs, so applying it
	 * twice restores the text: 12345 becomes 5x3412 and then 12345x.
	 */
	private static String mt(String text){
		StringBuffer sb = new StringBuffer();
		if(text.length()%2!=0){
			text = text+"x";
		}
		int len = text.length();
		for(int i=len;i>0;i--){
			int j = i%2;
			int tem = (i>>1)+(j==0?-1:0);
			sb.append(text.charAt(tem*2+j));
		}
		return sb.toString();
	}
}
