/*
 * Turns recorded tunes into a pretty-printed JSON array and writes it to a file in the external
 * player directory. buildJson makes one RecordInfoObj per map key, holding that key's time, the
 * tune numbers of its items, and a type and speed taken by position from localities. exportToFile
 * removes the extension from the name, builds the path, and writes the JSON bytes. I/O failures
 * are printed and swallowed, so the caller is never told whether the file was written.
 */
package com.lordavia.drum.utils;

import com.alibaba.fastjson.JSON;
import com.lordavia.common.MyApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecordExporter {

    public static String buildJson(Map<Long,List<TuneItem>> recordsMap, List<MusicLocality> localities){
        List<RecordInfoObj> list=new ArrayList();
        int index=0;
        // The n-th key in the map's iteration order is paired with localities.get(n), so
        // localities needs at least as many entries as the map has keys, or get throws. The entry
        // order in the output also follows that iteration order.
        for(Long time:recordsMap.keySet()){
            RecordInfoObj recordObj=new RecordInfoObj();
            recordObj.time=time;
            List<TuneItem> records=recordsMap.get(time);
            List<Integer> ids=new ArrayList<>();
            for(TuneItem item:records){
                ids.add(item.getTunes());
            }
            recordObj.tunes=ids.toArray(new Integer[ids.size()]);
            recordObj.type=localities.get(index).getType();
            recordObj.speed=localities.get(index).getSpeed();
            list.add(recordObj);
            index++;
        }
        // The true argument asks fastjson for formatted output.
        return JSON.toJSONString(list,true);
    }

    public static void exportToFile(Map<Long,List<TuneItem>> recordsMap, List<MusicLocality> localities, String recordName){
        try {
            // Drops the extension after the last dot, so "beat.1.mid" becomes "beat.1". A name with
            // no dot is kept whole.
            if (recordName.contains(".")) {
                recordName=recordName.substring(0,recordName.lastIndexOf("."));
            }
            String recordFile= AudioPathUtils.getExternalPlayerDir(MyApp.getAppContext())+File.separator+recordName;
            String json=buildJson(recordsMap,localities);
            FileOutputStream fileOutputStream=new FileOutputStream(recordFile);
            try {
                // getBytes uses the platform default charset.
                fileOutputStream.write(json.getBytes());
            } finally {
                fileOutputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
