package com.Prirevia.Prirevia3DPlayer.ToolCommon;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class FileHelper {
    /**
     * Appends to PrireviaCache under external storage with no line break added. Failures are only
     * printed, never thrown.
     */
    public static  void WriteFileData(String fileName,String message){

        try{

            File file = new File(Environment.getExternalStorageDirectory().toString()+"/PrireviaCache/"+fileName);
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
            out.write(message);
            out.close();

        }

        catch (Exception e){

            e.printStackTrace();

        }

    }
}
