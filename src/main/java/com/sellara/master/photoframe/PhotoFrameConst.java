/*
 * Holds the photo frame check endpoints, the download and extract names, and the version numbers,
 * and builds the starting page address for a given version.
 */
package com.sellara.master.photoframe;

public class PhotoFrameConst {
    //check val
    public static final String CHECK_PHOTO_FRAME_v1 = "/api/photoframes/check?os=android&version=%d";
    /**
     * The %d placeholder takes the integer version when the string is formatted.
     */
    public static final String CHECK_PHOTO_FRAME_v2 = "/api/new_photoframes/check?os=android&version=%d";
    //filename
    public static final String FIILE_NAME_IMG_DOWNLOAD = "images.zip";
    /**
     * Folder under the app files directory where the downloaded images are extracted; the image
     * view reads its overlays from there.
     */
    public static final String FOLDER_EXTRACT_NAME = "images";

    //version
    public static final int VERSION_OLD = 1;
    public static final int VERSION_NEW = 2;
    //webview address
    public static final String HREF_PHOTO_FRAMES_V1 = "/photoframes/starting";
    public static final String HREF_PHOTO_FRAMES_V2 = "/new_photoframes/starting";

    /**
     * Appends the path straight onto baseUrl with no separator, so a trailing slash on baseUrl
     * would be doubled; version 2 yields baseUrl followed by "/new_photoframes/starting".
     */
    public static String PhotoframeUrl(String baseUrl, int version){
        StringBuilder builder = new StringBuilder();
        builder.append(baseUrl);
        // Any version other than the old one uses the new address
        if (version == PhotoFrameConst.VERSION_OLD) {
            builder.append(HREF_PHOTO_FRAMES_V1);
        } else {
            builder.append(HREF_PHOTO_FRAMES_V2);
        }
        return builder.toString();
    }

}
