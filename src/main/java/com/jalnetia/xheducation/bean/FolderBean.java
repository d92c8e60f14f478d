/*
 * A mutable holder for one downloaded course folder, filled through its setters. FileNum is a
 * String that no code here derives from Files, so the two agree only if whoever sets them keeps
 * them in step.
 */
package com.jalnetia.xheducation.bean;

import java.util.List;

//已下载课程文件夹：名称、其中的文件名及文件数
public class FolderBean {
    private String FolderName;
    private List<String> Files;
    private String FileNum;

    public String getFolderName() {
        return FolderName;
    }

    public void setFolderName(String folderName) {
        FolderName = folderName;
    }

    public List<String> getFiles() {
        return Files;
    }

    public void setFiles(List<String> files) {
        Files = files;
    }

    public String getFileNum() {
        return FileNum;
    }

    public void setFileNum(String fileNum) {
        FileNum = fileNum;
    }
}
