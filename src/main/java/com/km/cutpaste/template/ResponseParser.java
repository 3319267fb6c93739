/*
 * Turns template JSON into a list of CrazyMirror objects. getAssetTemplateList reads the text
 * through AssetUtils and hands it to parseCrazyMirrorData. The parser walks the "Mirrors" array,
 * copying the optional fields of each entry and of each of its "rect" blocks.
 */
package com.km.cutpaste.template;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser {

    public static ArrayList<CrazyMirror> parseCrazyMirrorData(String result) {
        ArrayList<CrazyMirror> mirrorList = new ArrayList<>();

        // Any exception, such as malformed JSON, a missing "Mirrors" key or a value of the wrong
        // type, is printed and stops parsing. The list built so far is still returned, so a bad
        // third entry yields only the first two.
        try{

            JSONObject json = new JSONObject(result);
            JSONArray jArrayMirror = json.getJSONArray("Mirrors");

            for (int index = 0; index < jArrayMirror.length(); index++) {
                JSONObject json_data = jArrayMirror.getJSONObject(index);
                CrazyMirror mirror = new CrazyMirror();
                // Absent keys leave fields null. blocks stays null without "rect" but becomes an
                // empty list for "rect": [].
                if (json_data.has("type")){
                    mirror.mirrorType = json_data.getString("type");
                }
                if (json_data.has("background")){
                    mirror.background = json_data.getString("background");
                }

                if(json_data.has("rect")){
                    JSONArray rectArray = json_data.getJSONArray("rect");

                    ArrayList<Picblock> list = new ArrayList<>();
                    for (int index1 = 0; index1 < rectArray.length(); index1++) {
                        JSONObject rectObject = rectArray.getJSONObject(index1);
                        Picblock block = new Picblock();
                        if (rectObject.has("type")){
                            block.type = rectObject.getString("type");
                        }
                        if (rectObject.has("position")){
                            block.position = rectObject.getString("position");
                        }
                        // A block is added even when neither "type" nor "position" is present, in
                        // which case both of its fields are null.
                        list.add(block);
                    }
                    mirror.blocks = list;
                }

                mirrorList.add(mirror);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return mirrorList;
    }


    public static ArrayList<CrazyMirror> getAssetTemplateList(Context context, String fileName){
        return parseCrazyMirrorData(AssetUtils.getTemplateData(context,fileName));
    }
}
