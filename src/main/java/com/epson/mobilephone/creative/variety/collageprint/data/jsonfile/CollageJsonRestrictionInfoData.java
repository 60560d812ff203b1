/*
 * Holds the editing restrictions of a layout as seven flags and fills them from the
 * restrictionInfo object of a layout JSON file. getResctrictionInfoObjData reads the file at
 * dataPath through the CollageJsonLayoutData helper held by the given CollagePrint. It sets
 * canSave and editable, and reads the five per-function flags from editabilityByFunction only when
 * editable is true. It updates this instance and returns it.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.jsonfile;

import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;

import org.json.JSONObject;

public class CollageJsonRestrictionInfoData {
    /**
     * All flags start false, so a feature stays off unless the file turns it on.
     */
    boolean isCanSave = false;
    boolean isEditable = false;
    boolean isSupportAddPhoto = false;
    boolean isSupportClipart = false;
    boolean isSupportMessages = false;
    boolean isShapesCanChanges = false;
    boolean isBackgroundCanChanges = false;

    public boolean isCanSave() {
        return isCanSave;
    }

    public void setCanSave(boolean canSave) {
        isCanSave = canSave;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public boolean isSupportAddPhoto() {
        return isSupportAddPhoto;
    }

    public void setSupportAddPhoto(boolean supportAddPhoto) {
        isSupportAddPhoto = supportAddPhoto;
    }

    public boolean isSupportClipart() {
        return isSupportClipart;
    }

    public void setSupportClipart(boolean supportClipart) {
        isSupportClipart = supportClipart;
    }

    public boolean isSupportMessages() {
        return isSupportMessages;
    }

    public void setSupportMessages(boolean supportMessages) {
        isSupportMessages = supportMessages;
    }

    public boolean isShapesCanChanges() {
        return isShapesCanChanges;
    }

    public void setShapesCanChanges(boolean shapesCanChanges) {
        isShapesCanChanges = shapesCanChanges;
    }

    public boolean isBackgroundCanChanges() {
        return isBackgroundCanChanges;
    }

    public void setBackgroundCanChanges(boolean backgroundCanChanges) {
        isBackgroundCanChanges = backgroundCanChanges;
    }


    public CollageJsonRestrictionInfoData getResctrictionInfoObjData(CollagePrint creator,
                                                                     String dataPath,
                                                                     String fileName) {
        CollageJsonLayoutData jsonData = creator.getCollageJsonLayoutData();
        String data = jsonData.getJsonData(jsonData.getJsonStream(dataPath));
        JSONObject jsonObject = jsonData.getJsonObject(data);
        JSONObject restrictionInfoObj;
        if (jsonObject != null || jsonObject == null) {
            // Every key is read through getJsonBoolean with false as its default value.
            restrictionInfoObj = jsonData.getJsonObject(jsonObject,"restrictionInfo");
            //編集可否の設定
            setCanSave(jsonData.getJsonBoolean(restrictionInfoObj,"canSave", false));
            setEditable(jsonData.getJsonBoolean(restrictionInfoObj,"editable", false));
            // When editable is false, the five per-function setters are skipped. Those flags keep
            // whatever this instance already held, which is false on a new object.
            if(isEditable == true){
                //機能毎の編集可否
                JSONObject editabilityByFunction = jsonData.getJsonObject(restrictionInfoObj,"editabilityByFunction" );
                setSupportAddPhoto(jsonData.getJsonBoolean(editabilityByFunction,"additionalPhoto", false));   //写真の追加
                setSupportClipart(jsonData.getJsonBoolean(editabilityByFunction,"cliparts", false));        //クリップアートの編集
                setSupportMessages(jsonData.getJsonBoolean(editabilityByFunction,"messages", false));       //メッセージの編集
                setShapesCanChanges(jsonData.getJsonBoolean(editabilityByFunction,"shapes", false));        //枠形状の変更
                setBackgroundCanChanges(jsonData.getJsonBoolean(editabilityByFunction,"background", false));  //背景の変更
            }
        }

        return this;
    }

}
