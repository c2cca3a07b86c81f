/*
 * Formats timestamps and file sizes for display through a lazily created shared instance.
 * getFormatedFileSize reads a file's length, which is 0 when the file is missing or unreadable,
 * and renders it in B, KB, MB or GB with two decimals.
 */
package com.drarorix.filehelper.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtils {

    //格式化时间格式
    private SimpleDateFormat format=null;
    //格式化文件的大小
    private DecimalFormat df;
    private static FormatUtils instance=null;

    public static FormatUtils getInstance(){
        // Creation is guarded by the class lock, so concurrent first calls share one instance.
        synchronized (FormatUtils. class) {
            if(instance==null){
                instance = new FormatUtils();
            }
            return instance;
        }
    }

    public String getTimeFromat(long time){
        if(format==null){
            // Built once and then reused; the time is taken as milliseconds since the epoch and
            // formatted in the device's default time zone.
            format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        }
        Date date = new Date(time);
        return format.format(date);
    }

    public String getFormatedFileSize(File file){
        return FormetFileSize(getFileSize(file));
    }

    private  long getFileSize(File file) {

        long size = 0;
        FileInputStream is= null;

        try {
            // A missing file, or any exception while opening or sizing it, leaves size at 0.
            if(file.exists()){
                is = new FileInputStream(file);
                size = is.available();
                // available() is capped at Integer.MAX_VALUE, the channel gives the full length
                FileChannel fc= new FileInputStream(file).getChannel();
                try {
                    size = fc.size();
                } finally {
                    fc.close();
                }
            }
        } catch (Exception e) {
        }finally{
            try {
                if (is != null)
                    is.close();
            }catch(IOException e){ }
        }
        return size;
    }

    private  String FormetFileSize(long fileS) {
        // Each step divides by 1024 to reach the next unit. For example, 1536 bytes is below
        // 1048576 and prints 1536/1024 as 1.50KB, and 5000000 bytes prints 4.77MB.
        df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS == 0) {
            return "0B";
        }
        else if (fileS < 1024l) {
            fileSizeString = df.format((double)fileS) + "B";
        }
        else if (fileS < 1048576l) {
            fileSizeString = df.format((double)fileS / 1024) + "KB";
        }
        else if (fileS < 1073741824l) {
            fileSizeString = df.format((double)fileS / 1048576) + "MB";
        }
        else {
            fileSizeString = df.format((double)fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }
}
