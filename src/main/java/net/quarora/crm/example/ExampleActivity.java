/*
 * Sample screen built on MultiMediaActivity. During creation it registers a photo listener and a
 * map-result listener, then calls doLocation, so location and photo results arrive through the two
 * callback objects below, whose bodies are all empty. validate and submit only defer to the
 * parent.
 */
package net.quarora.crm.example;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.List;

import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.ui.MultiMediaActivity;

public class ExampleActivity extends MultiMediaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOnPhotoListener(onPhotoListener);
        setOnMapViewResult(onMapResultListener);
        doLocation();
    }

    @Override
    protected List<String> validate() {
        return super.validate();
    }

    @Override
    protected boolean submit() {
        return super.submit();
    }


    MultiMediaActivity.OnMapResultListener onMapResultListener = new OnMapResultListener() {
        @Override
        public void onMapViewResult(double latitude, double longitude, String locType, String coorType) {
        }
    };

    /**
     * Covers album picks (parallel id and URI arrays), camera shots and both cropped variants;
     * none of these methods act yet.
     */
    MultiMediaActivity.OnPhotoListener onPhotoListener = new OnPhotoListener() {

        @Override
        public void onSelectedAlbum(String[] photoids, String[] uris) {
        }

        @Override
        public void onCropCamera(Bitmap bitmap, FileDALEx fileDALEx) {
        }

        @Override
        public void onCropAlbum(Bitmap bitmap, FileDALEx fileDALEx) {
        }

        @Override
        public void onCamera(String photoid, String uri) {
        }
    };

}
