/*
 * Serves one fixed file, talklife_temp_photo.png in the app's files directory, for read-write
 * access. openFile opens it whatever URI path is asked for, and query, insert, update and delete
 * do nothing. onCreate makes sure the file exists so that openFile can find it, and getType
 * reports image/png for URIs ending in .png.
 */
package com.quabeto.talklife.utilities;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class InternalStorageContentProvider extends ContentProvider  {

    public static final Uri CONTENT_URI = Uri.parse( "content://com.quabeto.talklife/" );

    public static final HashMap<String, String> MIME_TYPES = new HashMap<String, String>();
    static {
        MIME_TYPES.put( ".png", "image/png" );
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        String path = uri.toString();
        // The first matching suffix wins: a URI ending in ".png" gives "image/png", and any other
        // URI gives null.
        for (String extension : MIME_TYPES.keySet()) {
            if (path.endsWith(extension)) {
                return (MIME_TYPES.get(extension));
            }
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public boolean onCreate() {
        try{
            File file = new File(getContext().getFilesDir(), "talklife_temp_photo.png");
            if(!file.exists()){
                file.createNewFile();
                // Observers of CONTENT_URI are notified only when the file is first created.
                getContext().getContentResolver().notifyChange(CONTENT_URI, null);
            }
        }catch (Exception e){
            e.printStackTrace();
            // Returning false reports that the provider failed to start.
            return false;
        }
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested uri is ignored here; it only appears in the exception message when the
        // file is missing.
        File file = new File( getContext().getFilesDir(), "talklife_temp_photo.png" );

        if( file.exists() ) {
            return( ParcelFileDescriptor.open( file, ParcelFileDescriptor.MODE_READ_WRITE ) );
        } else {
            throw (new FileNotFoundException( uri.getPath() ) );
        }
    }
}
