/*
 * Screen that shrinks the pictures passed in by URI into temporary JPEG files and uploads them as
 * one multipart request about the site passed with them. The request also carries the user's name,
 * e-mail and comment. onCreate reads both extras, prepares the files and shows a summary built
 * from their count and total size, along with a preview of the first. The upload button or the
 * comment field's send action then starts a new thread for the upload. That thread saves the name
 * and e-mail for next time, closes the screen, sends the request and deletes the files when done.
 * Leaving without uploading deletes the files instead.
 */
package fr.alrorex.activities.site;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.squareup.picasso.Picasso;

import fr.alrorex.R;
import fr.alrorex.model.Site;
import fr.alrorex.utils.BitmapScalingUtilities;
import fr.alrorex.utils.ConnectionHelper;
import fr.alrorex.utils.BitmapScalingUtilities.ScalingLogic;
import fr.alrorex.utils.MultiPartUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PictureUploadActivity extends AppCompatActivity {

    private static final String TAG = PictureUploadActivity.class.getSimpleName();
    private static final String PREFS_NAME = "prefUpload";
    private static final String PREF_NAME_KEY = "username";
    private static final String PREF_EMAIL_KEY = "eMail";
    /**
     * Bounding box in pixels given to the scaling utilities with ScalingLogic.FIT before
     * compression.
     */
    private static final int MAX_WIDTH = 1300;
    private static final int MAX_HEIGHT = 900;
    /**
     * Intent extras: a list of picture URI strings, and the serializable Site the pictures belong
     * to.
     */
    public static final String EXTRA_URI_LIST = "EXTRA_URI_LIST";
    public static final String EXTRA_SITE = "EXTRA_SITE";

    /**
     * Saved values read in onCreate only to prefill the fields; uploadFiles saves the field
     * contents, not these.
     */
    String prefName;
    String prefMail;

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.user_name_view) EditText userNameView;
    @BindView(R.id.email_view) EditText emailView;
    @BindView(R.id.image_text_view) TextView imageTextView;
    @BindView(R.id.image_view) ImageView imageView;
    @BindView(R.id.comment_view) TextView commentView;

    Site currentSite;
    /**
     * Absolute paths of the temporary JPEGs that could be made, read later by the upload thread
     * and by deleteTmpFile.
     */
    ArrayList<String> arrImagesCompressed;
    // Set once an upload starts: the upload thread then deletes the temporary files itself
    boolean uploadStarted;

    public PictureUploadActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_upload);

        // Binding must follow setContentView so the annotated views can be found.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.upload_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Load user name and e-mail from the shared preferences
        SharedPreferences preUpload = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefMail = preUpload.getString(PREF_EMAIL_KEY, "");
        prefName = preUpload.getString(PREF_NAME_KEY, "");
        emailView.setText(prefMail);
        userNameView.setText(prefName);
        userNameView.requestFocus();
        // The site's id is sent as id_site, so the upload relies on this extra.
        currentSite = (Site) getIntent().getSerializableExtra(EXTRA_SITE);
        importPictures();
    }

    private void importPictures() {
        ArrayList<String> arrImages = getIntent().getStringArrayListExtra(EXTRA_URI_LIST);
        if (arrImages.isEmpty()) {
            Toast.makeText(this, R.string.error_loading_picture,Toast.LENGTH_LONG).show();
            this.finish();
        }
        arrImagesCompressed = new ArrayList<>();
        long totalSize = 0;
        // Each URI is compressed and then given the original's orientation tag, and totalSize adds
        // up the compressed sizes rather than the originals.
        for (int i = 0; i < arrImages.size(); i++) {
            Uri fullName = Uri.parse(arrImages.get(i));
            String newImageName = decodeBitmap(fullName, MAX_WIDTH, MAX_HEIGHT);
            // A picture that cannot be read or copied is left out, and the user is told.
            if (newImageName == null) {
                Toast.makeText(this, R.string.error_loading_picture, Toast.LENGTH_LONG).show();
                continue;
            }
            copyExifInformation(fullName, newImageName);
            File maFile = new File(newImageName);
            long length = maFile.length();
            totalSize += length;
            // The pictures kept are uploaded in list order as "uploaded_file0", "uploaded_file1"...
            arrImagesCompressed.add(newImageName);
        }
        // formatFileSize turns the byte count into a short readable size, such as 1.5 MB for
        // roughly 1.5 million bytes.
        String totalSizeString = Formatter.formatFileSize(this, totalSize);
        String details = getString(R.string.upload_details, arrImagesCompressed.size(), totalSizeString);
        imageTextView.setText(details);
        // Only the first kept picture is previewed; when none was kept, the image view is left as
        // it is.
        if (!arrImagesCompressed.isEmpty()){
            // Picasso loads the preview from the file asynchronously.
            Picasso.with(this)
                    .load(new File(arrImagesCompressed.get(0)))
                    .into(imageView);
        }
    }

    private void copyExifInformation(Uri fullName, String newImageName) {
        try {
            // Only the orientation tag is copied, and only for file URIs whose path ExifInterface
            // can open; pictures from other schemes get no orientation tag.
            if (fullName.getScheme().equals("file")) {
                ExifInterface oldExif = new ExifInterface(fullName.getPath());
                ExifInterface newExif = new ExifInterface(newImageName);
                String exifProperty = oldExif.getAttribute(ExifInterface.TAG_ORIENTATION);
                if (exifProperty != null){
                    newExif.setAttribute(ExifInterface.TAG_ORIENTATION, exifProperty);
                    newExif.saveAttributes();
                }
            }
        } catch (IOException e) {
            // A failed tag copy is only printed, and the picture is still kept.
            e.printStackTrace();
        }
    }

    @OnEditorAction(R.id.comment_view)
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's send action starts the upload; returning false leaves other actions
        // to their default handling.
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEND:
                startUpload();
                return true;
            default:
                return false;
        }
    }

    @OnClick(R.id.upload_button)
    public void onUploadButtonClick() {
        startUpload();
    }

    private void startUpload() {
        Toast.makeText(this, R.string.upload_progress,
                Toast.LENGTH_SHORT).show();
        // Set before the thread starts, so that onDestroy, which follows the finish() in
        // uploadFiles, leaves the files to the thread.
        uploadStarted = true;
        // The network request runs off the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                uploadFiles();
            }
        });
        thread.start();
    }

    private String decodeBitmap(Uri theName, int maxWidth, int maxHeight) {

        // Returns the temporary file's path, or null when reading or writing failed.
        String decodedName = null;
        Bitmap scaledBitmap = null;
        try {
            Bitmap unscaledBitmap = BitmapScalingUtilities.decodeFile(this, theName, maxWidth, maxHeight, ScalingLogic.FIT);
            scaledBitmap = BitmapScalingUtilities.createScaledBitmap(unscaledBitmap, maxWidth, maxHeight, ScalingLogic.FIT);

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File chemin = this.getExternalCacheDir();
            // Unique name, several pictures may be compressed within the same second
            File file = File.createTempFile(timeStamp + "_", ".jpg", chemin);
            decodedName = file.getAbsolutePath();

            FileOutputStream fOut = new FileOutputStream(file);
            // A quality of 75 out of 100 keeps the files smaller than a higher setting would.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // Runs even after an IOException, so decodedName may be null while the bitmap, if any, is
        // still freed.
        if (scaledBitmap != null) {
            scaledBitmap.recycle();
        }
        return decodedName;
    }

    public void uploadFiles() {

        // Prepare an SharedPreference to store the e-mail and the user name
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        final String theName = userNameView.getText().toString();
        final String eMail = emailView.getText().toString();
        editor.putString(PREF_EMAIL_KEY, eMail);
        editor.putString(PREF_NAME_KEY, theName);
        // commit() writes before it returns, and here it runs on the upload thread, not the main
        // one.
        editor.commit();

        // Charset passed to the multipart helper along with the target address.
        final String charset = "UTF-8";

        try {
            // Close this activity
            finish();
            // The target is the base URI joined with the path held in a string resource.
            MultiPartUtility multipart = new MultiPartUtility(ConnectionHelper.BASE_URI + getString(R.string.photo_upload_url), charset);
            String comment = commentView.getText().toString();
            // The language name is written in the device's default locale, for example "English"
            // under an English locale or "français" under a French one.
            String currentLanguage = Locale.getDefault().getDisplayLanguage();

            multipart.addFormField("username", theName);
            multipart.addFormField("email", eMail);
            multipart.addFormField("commentaire", comment);
            multipart.addFormField("id_site", Integer.toString(currentSite.getId()));
            multipart.addFormField("langue", currentLanguage);
            multipart.addFormField("post_ca", "2");

            for (int i = 0; i < arrImagesCompressed.size(); i++) {
                File uploadFile = new File(arrImagesCompressed.get(i));
                multipart.addFilePart("uploaded_file" + i, uploadFile);
            }

            // finish() completes the request; the returned lines are only logged.
            List<String> response = multipart.finish();

            System.out.println("SERVER REPLIED:");

            for (String line : response) {
                Log.d(TAG, "uploadFiles line : " + line);
            }
        } catch (IOException e) {
            // Only IOException is caught here, but the finally block still deletes the files
            // whatever ends the upload.
            e.printStackTrace();
            // The screen is already closed, so the user is told through the application.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), R.string.upload_failed, Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            // Temporary files are removed once the upload is over, whether it succeeded or not.
            deleteTmpFile();
        }
    }

    private void deleteTmpFile(){
        // Deletes each temporary file and ignores the result, so a file that is already gone makes
        // delete return false and nothing more.
        for (String  f : arrImagesCompressed){
            Log.d(TAG, "onDestroy: path "+f);
            File delete = new File(f);
            delete.delete();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Up navigation deletes the files before closing; onDestroy then tries again, and those
        // second deletes just return false.
        case android.R.id.home:
            deleteTmpFile();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // Once an upload has started, the upload thread deletes the files when it is done with
        // them, as finish() is called before the request is sent.
        if (!uploadStarted) {
            deleteTmpFile();
        }
    }
}
