/*
 * Keeps per-document JSON settings in a hidden .set file and builds a document's PDF by appending
 * image pages to its existing pages. readSettings and writeSettings share that file, with writes
 * staged in temp.set and then renamed over it. mergePages copies the old PDF into temp.pdf, puts
 * each image on its own sized page through a short-lived one-page PDF, deletes consumed source
 * images, and finally swaps temp.pdf in for the old file. Both settings methods print and swallow
 * errors instead of throwing.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSmartCopy;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.PdfRenderState;

public final class DocumentHelper {
    public static FileNameComparator fileComparator=new FileNameComparator();
    public static JSONObject readSettings(String docPath){
        // read setting file
        File settingsPath=new File(docPath, ".set");
        Log.e("check doc encode", settingsPath.exists() +"  ");
        if(settingsPath.exists()){
            try {
                FileInputStream fis = new FileInputStream(settingsPath);
                BufferedReader bw = new BufferedReader(new InputStreamReader(fis));
                String line, json = "";
                while ((line = bw.readLine()) != null) json += line;
                fis.close();
                JSONObject obj = new JSONObject(json);
                Log.e("this doc setting", obj.toString() +" ");
                return obj;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // no readable setting file, return default no encode setting
        try {
            JSONObject settings=new JSONObject();
            settings.put("isEncode", 0);
            return settings;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    public static void writeSettings(String docPath, JSONObject settings){
        File path=new File(docPath);
        File temp=new File(path, "temp.set");
        if(temp.exists()){
            temp.delete();
        }
        // Staging in temp.set means .set is only replaced once the whole JSON has been written.
        try{
            FileOutputStream fos=new FileOutputStream(temp);
            BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(fos));
            String json=settings.toString();
            writer.write(json);
            writer.close();
            File settingFile=new File(path, ".set");
            // The old .set is deleted first because File.renameTo may not overwrite an existing
            // target.
            if(settingFile.exists()){
                settingFile.delete();
            }
            temp.renameTo(settingFile);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Each state's errorMessage is read as a page image path whose file name has an extension and
     * at least three underscore-separated parts; the image itself is loaded from docPath under
     * that same name.
     */
    public static void mergePages(Context c, File docPath, File pdf, ArrayList<PdfRenderState> states) throws DocumentException, IOException{
        String rootPath= AppUtils.getFileDataPath(c);
        File newPdfFile=new File(docPath,"temp.pdf");
        // create new merged document
        Document document = new Document(PageSize.A4);
        PdfCopy copy = new PdfSmartCopy(document, new FileOutputStream(newPdfFile));
        document.open();
        // add old document
        Log.e("add page", pdf.getPath() +" "+ pdf.exists());
        // A missing PDF just means the merged file starts with the image pages.
        if(pdf.exists()){
            PdfReader reader = new PdfReader(pdf.getPath());
            copy.addDocument(reader);
            reader.close();
        }
        for (PdfRenderState state: states) {
            String title= state.errorMessage;
            File imagePageFile=new File(title);
            String imageName=imagePageFile.getName();
            int index=imageName.lastIndexOf(".");
            String singleName=imageName.substring(0, index);
            String seperator[]=singleName.split("_");
            // The third underscore field is the page-size code: "p_1_2.jpg" gives singleName
            // "p_1_2" and sizeSign 2. A name with no dot or fewer than three fields throws.
            int sizeSign=Integer.parseInt(seperator[2]);
            Rectangle setSize= AppUtils.getPageSize(sizeSign);
            // create tem pdf file
            String tempPath=docPath.getPath() +"/"+ System.currentTimeMillis();
            Document temDoc = new Document(setSize);
            PdfWriter.getInstance(temDoc, new FileOutputStream(tempPath));
            temDoc.open();
            // add image
            Image topImg = Image.getInstance(docPath.getPath() + "/" + imageName);

            // Only images reaching the page width or height are shrunk; smaller ones keep their
            // size and are just centred.
            if (topImg.getWidth() >= temDoc.getPageSize().getWidth() || topImg.getHeight() >= temDoc.getPageSize().getHeight())
                topImg.scaleToFit(temDoc.getPageSize());
            // On a 595-wide page, an image scaled to 395 wide gets x = (595 - 395) / 2 = 100.
            topImg.setAbsolutePosition((temDoc.getPageSize().getWidth() - topImg.getScaledWidth()) / 2f, (temDoc.getPageSize().getHeight() - topImg.getScaledHeight()) / 2f);
            temDoc.add(topImg);
            temDoc.close();
            // add my temp doc to new pdf
            PdfReader reader = new PdfReader(tempPath);
            copy.addDocument(reader);
            reader.close();
            // delete temp pdf file
            File temp=new File(tempPath);
            if(temp.exists())
                temp.delete();
            // delete old image
            String originalPath= state.title;
            // Only a source path in state.title lying under the app's file data path is deleted;
            // images elsewhere are left alone.
            if(!TextUtils.isEmpty(originalPath) && originalPath.startsWith(rootPath)){
                File imgTemp=new File(originalPath);
                if(imgTemp.exists())
                    imgTemp.delete();
            }
        }
        // close to save new pdf document
        document.close();

        // The merged document is closed first so temp.pdf is complete before it replaces the old
        // PDF.
        if(pdf.exists())
            pdf.delete();
        newPdfFile.renameTo(pdf);
    }

}
