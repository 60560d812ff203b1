/*
 * Finds, loads, checks for and deletes photo book projects stored as files in a
 * data/EpsonPhotoBook folder under the app's external files directory. getProjectList lists that
 * folder newest first and passes each file to loadProject. loadProject deserializes a ProjectInfo
 * through the isAllowedClassName filter and then reads the thumbnail bytes stored after it. Files
 * that fail to load are skipped. getEPImageFromProject turns a loaded ProjectInfo into an EPImage
 * that carries its edit settings.
 */
package com.epson.mobilephone.creative.variety.photobook.project;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.epson.mobilephone.common.util.epimage.EPImage;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.main.EpApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * プロジェクト情報を管理するクラス
 */
public class ProjectManager {

    public static int THUMBNAIL_SIZE = 196;

    /**
     * Returns a filter that accepts a name exactly when it ends with the given suffix, compared
     * case-sensitively.
     */
    public static FilenameFilter getFileExtensionFilter(final String _extension) {
        return new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                boolean ret;
                ret = name.endsWith(_extension);
                if (ret) {
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Sorts newest first: the arguments to Long.compare are swapped, so a file modified at 2000 ms
     * comes before one modified at 1000 ms.
     */
    static class FileComparator implements Comparator<File> {
        @Override
        public int compare(File file1, File file2) {
            return Long.compare(file2.lastModified(), file1.lastModified());
        }
    }

    /**
     * プロジェクトリストを取得し、返す
     *
     * @return プロジェクトリスト(プロジェクトとしての読み込みに失敗したプロジェクトは無視され、リストアップされない)
     */
    public static ArrayList<ProjectInfo> getProjectList() {

        // If listFiles returns null (for example when the folder cannot be read), Arrays.sort
        // throws NullPointerException and the method returns null instead of a list.
        try {
            ArrayList<ProjectInfo> projectList = new ArrayList<ProjectInfo>();

            Context context = EpApp.getAppContext();

            String filePath = context.getExternalFilesDir(null) + "/data/EpsonPhotoBook";
            File projectDir = new File(filePath);

            if (!projectDir.exists()) {
                projectDir.mkdirs();
            }

            File[] files = projectDir.listFiles();

            // 更新日時の新しい順でソート
            Arrays.sort(files, new FileComparator());

            // Every entry is tried as a project, and loadProject reports any failure as an
            // IOException. Foreign or broken files are therefore logged and skipped, and the loop
            // continues.
            for (File nowFile : files) {
                String nowPath = nowFile.getName();
                try {
                    ProjectInfo project = loadProject(filePath + "/" + nowPath);
                    projectList.add(project);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return projectList;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * プロジェクトファイルからEPImageを生成し、取得する
     *
     * @param project ロードしたいプロジェクト
     * @return 生成したEPImage オブジェクト
     * @throws FileNotFoundException イメージファイルの読み込みに失敗した場合、発生する
     * @throws NullPointerException  projectパラメータがnullだった場合に発生する
     */
    public static EPImage getEPImageFromProject(ProjectInfo project) throws
            FileNotFoundException, NullPointerException {
        try {
            if (project == null) {
                throw new NullPointerException();
            }

            File imageFile = new File(project.loadImageFileName);

            // A missing image file is reported as FileNotFoundException. Otherwise the new EPImage
            // receives the project's rotation, matrix and colour adjustments.
            if (imageFile.exists()) {
                EPImage image = new EPImage(project.loadImageFileName, 0);

                image.rotate = project.rotate;

                image.matrixValues = project.matrixValues;

                image.brightness = project.brightness;
                image.contrast = project.contrast;
                image.saturation = project.saturation;
                return image;
            } else {
                throw new FileNotFoundException();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 指定したプロジェクトをロードする
     * ロードするプロジェクトの項目は ProjectInfo オブジェクトにまとめている。
     * 使用したい項目だけ取り出す形で使用する。
     * ProjectInfoにはプロジェクトファイルの情報だけが入っており、読み込み等は未だ行われない。
     *
     * @param strFileName 読み込むファイル名
     * @return 読み込んだファイル情報をまとめたProjectInfo
     * @throws IOException           プロジェクトファイルの読み込みに失敗した場合(プロジェクトファイルではない、ファイルが壊れているなど)
     * @throws FileNotFoundException プロジェクトファイルの読み込みに失敗した場合
     */
    public static ProjectInfo loadProject(String strFileName) throws FileNotFoundException, IOException {
        ProjectInfo project = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(strFileName);
            // Only classes accepted by isAllowedClassName for ProjectInfo's package can be
            // resolved. Any other class in the stream stops reading with InvalidClassException,
            // which the catch below turns into IOException.
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isAllowedClassName(desc.getName(), ProjectInfo.class)) {
                        throw new InvalidClassException(desc.getName(), "unexpected class");
                    }
                    return super.resolveClass(desc);
                }
            };
            // A file whose top object is not a ProjectInfo fails this cast, and that failure is
            // also reported as IOException.
            project = (ProjectInfo) objectInputStream.readObject();

            Context context = EpApp.getAppContext();
            // The stored name is relative to the project folder. It is made absolute here so that
            // deleteProject can use it directly.
            project.projectFileName = context.getExternalFilesDir(null) + "/data/EpsonPhotoBook/" + project.projectFileName;

            // The file holds the serialized ProjectInfo followed by thumbnailSize raw image bytes.
            // These bytes are read after the object, so the file must be written in the same
            // order.
            int thumbnailSize = project.thumbnailSize;
            byte thumbnailBytes[] = new byte[thumbnailSize];
            fileInputStream.read(thumbnailBytes);

            project.thumbnailImage = BitmapFactory.decodeByteArray(thumbnailBytes, 0, thumbnailSize);

            // 開放
            objectInputStream.close();
            fileInputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException();
        }
        return project;
    }

    /**
     * Whether a serialized class may be read from a project or book file: the classes of the
     * package of ownClass, java.lang and java.util, and arrays of them or of primitives.
     */
    public static boolean isAllowedClassName(String name, Class<?> ownClass) {
        // Leading '[' characters are stripped to reach the element type. "[I" and "[[B" leave a
        // single character and pass as primitive arrays. "[Ljava.lang.String;" becomes
        // "java.lang.String", which matches "java.lang." with no further dot and passes.
        // "java.util.concurrent.ConcurrentHashMap" has a dot after its prefix and is rejected, as
        // is anything in a subpackage of ownClass's package.
        String n = name;
        boolean isArray = n.startsWith("[");
        while (n.startsWith("[")) n = n.substring(1);
        if (isArray && n.length() == 1) return true;
        if (isArray && n.startsWith("L") && n.endsWith(";")) n = n.substring(1, n.length() - 1);
        String ownName = ownClass.getName();
        String[] prefixes = {ownName.substring(0, ownName.lastIndexOf('.') + 1), "java.lang.", "java.util."};
        for (String prefix : prefixes) {
            if (n.startsWith(prefix) && n.indexOf('.', prefix.length()) < 0) return true;
        }
        return false;
    }

    /**
     * 指定したプロジェクトを削除する
     *
     * @param project 削除対象
     * @return 削除に成功したかどうか
     */
    public static boolean deleteProject(ProjectInfo project) {
        // Returns true whenever the file existed; the result of File.delete is not consulted.
        if (project == null) return false;

        try {
            File file = new File(project.projectFileName);
            if (file.exists()) {
                file.delete();
                return true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 指定したプロジェクトが存在しているかチェックする
     *
     * @param fileName チェックするプロジェクト
     * @return 対象プロジェクトの存在
     */
    public static boolean isExistProject(String fileName) {
        try {
            Context context = EpApp.getAppContext();
            // Here fileName is relative to the project folder, whereas ProjectInfo.projectFileName
            // is already absolute after loadProject.
            String strFileName = context.getExternalFilesDir(null) + "/data/EpsonPhotoBook/" + fileName;
            File file = new File(strFileName);
            return file.exists();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * プロジェクトリストを取得し、返す
     *
     * @param resources
     * @return プロジェクトリスト
     */
    public static ArrayList<ProjectInfo> getProjectList(Resources resources) {
        // Builds five placeholder projects without touching storage. Each is titled "test", dated
        // 2014 with month and day both i+1 (1-1 through 5-5), and uses the home icon as its
        // thumbnail.
        ArrayList<ProjectInfo> projectList = new ArrayList<ProjectInfo>();

        int projectCount = 5;
        for (int i = 0; i < projectCount; i++) {
            ProjectInfo project = new ProjectInfo();
            project.title = "test";
            project.year = 2014;
            project.month = i + 1;
            project.day = i + 1;

            project.thumbnailImage = BitmapFactory.decodeResource(resources, R.drawable.icon_home);
            projectList.add(project);
        }
        return projectList;
    }
}
