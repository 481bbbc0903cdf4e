/*
 * Turns a duration in milliseconds into a clock string. The result is mm:ss under an hour and
 * hh:mm:ss from an hour up, with each field zero-padded to two digits.
 */
package com.lordavia.common;

public class TimeFormatter
{
    public static String formatDuration(long duration) {
        String time = "" ;
        // Integer division drops the leftover milliseconds, so an input of 999 gives 00:00 and
        // 9,000 gives 00:09.
        Long seconds = duration / 1000;
        if( seconds < 60 ){
            if( seconds < 10 ){
                time = "00:0"+seconds.intValue() ;
            }else{
                time = "00:"+seconds.intValue();
            }
        }else if( seconds < 3600 ){
            int m = (int)(seconds/60) ;
            int s = (int)(seconds%60) ;
            String minuteString = m < 10 ? "0"+m : ""+m ;
            String secondString = s < 10 ? "0"+s : ""+s ;
            time = minuteString + ":" + secondString ;
        } else{
            // Example: 3,725,000 ms is 3725 s, which gives h 1, m 2 and s 5, so the result is
            // 01:02:05. Hours above 99 print in full without truncation.
            int h = (int)(seconds/3600) ;
            int m = (int)(seconds%3600/60) ;
            int s = (int)(seconds%60) ;
            String hourString = h < 10 ? "0"+h : ""+h ;
            String minuteString = m < 10 ? "0"+m : ""+m ;
            String secondString = s < 10 ? "0"+s : ""+s ;
            time = hourString + ":" + minuteString + ":" + secondString;
        }
        return time;
    }
}
