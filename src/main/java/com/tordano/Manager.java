/*
 * Sets up the native video analysis core on Android and feeds it live camera frames. The
 * constructor works in a fixed order: it writes a supplied authentication code to the license file
 * when needed, checks the license, and registers every camera that opens, with its preview sizes
 * up to the size ceiling, with the native device enumerator. It then initializes and starts the
 * core while a DeviceCallback is installed, so the core can choose the camera and size. The
 * SurfaceView returned by getDisplayView drives the camera: creating its surface opens the chosen
 * camera and streams each preview frame to the native producer, and destroying the surface
 * releases the camera.
 */
package com.tordano;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tordano.jni.AndroidDeviceChoiceCallback;
import com.tordano.jni.AndroidVideoProducer;
import com.tordano.jni.LicenseClass;
import com.tordano.jni.Path;
import com.tordano.jni.Tordano;
import com.tordano.jni.VideoCaptureDeviceEnumerator;
import com.tordano.jni.VidiReportsCmd;
import com.tordano.jni.VidiReportsParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;

import org.opencv.android.OpenCVLoader;

public class Manager {
    private LocalVidiReports m_VidiReports;
    private VidiReportsParams m_Params;
    private Settings m_Settings;
    private Camera m_Camera;
    private SurfaceView m_View;
    private Camera.Size m_CachedSize;

    /**
     * Thrown for setup failures: OpenCV not loading, the license file not being saved, or the core
     * failing to initialize.
     */
    public static class Error extends Exception {
        public static final long serialVersionUID = 1L;

        public Error(String s) { super(s); }
    }

    /**
     * Carries a nonzero license check result together with the activation code and URL, which are
     * copied from the failed LicenseClass when the error is constructed so callers can read them
     * without holding the checker.
     */
    public static class LicenseError extends Exception {
        public static final long serialVersionUID = 1L;
        private int m_Code;
        private String m_ActivationCode;
        private String m_ActivationURL;

        /**
         * The activation details are read right away, so inLicense must be non-null.
         */
        public LicenseError(int inCode, LicenseClass inLicense)  {
            super();
            m_Code = inCode;
            m_ActivationCode = inLicense.GetActivationCodeString();
            m_ActivationURL = inLicense.GetActivationURL();
        }

        public int getCode() {
            return m_Code;
        }

        public String getActivationCode() {
            return m_ActivationCode;
        }

        public String getActivationURL() {
            return m_ActivationURL;
        }

        @Override
        public String getMessage() {
            return LicenseClass.GetErrorMessage(m_Code);
        }
    }

    /**
     * Loads OpenCV first, then the tordano_jni library; an OpenCV failure throws before the native
     * library is touched.
     */
    public static void initialize() throws Error {
        if (!OpenCVLoader.initDebug()) {
            throw new Error("Could not initialize OpenCV");
        }
        // Only reached once OpenCV has loaded; loadLibrary throws UnsatisfiedLinkError if the
        // library cannot be found.
        System.loadLibrary("tordano_jni");
    }

    /**
     * Core command object whose restart hook relaunches the app: it schedules the same activity
     * class to start again and then ends the process.
     */
    private class LocalVidiReports extends VidiReportsCmd
    {
        private Activity m_Activity;

        public LocalVidiReports(VidiReportsParams params, Activity activity)
        {
            super(params);
            m_Activity = activity;
        }

        @Override
        public void DoRestart()
        {
            Intent i = new Intent(m_Activity, m_Activity.getClass());
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code,
            // so only the newest relaunch is scheduled.
            PendingIntent pi = PendingIntent.getActivity(m_Activity, 123456, i, PendingIntent.FLAG_CANCEL_CURRENT);
            ((AlarmManager)m_Activity.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + 100,  pi);
            // The alarm is set about 100 ms ahead before exiting, so the relaunch fires after the
            // process is gone; nothing after exit would run.
            System.exit(0);
        }
    }

    /**
     * Handed to the native producer during core Init; the constructor preloads its values from
     * Settings, and surfaceCreated later reads the fields to open the camera.
     */
    private class DeviceCallback extends AndroidDeviceChoiceCallback
    {
        public int m_index;
        public int m_width;
        public int m_height;
        public boolean m_force;

        public DeviceCallback(Settings settings) {
            // A cameraIndex of -1 means no camera was forced, so index 0 is the default and
            // m_force stays false, which lets SetDevice overwrite the values. Example:
            // setCamera(2, ...) gives m_index 2 and m_force true, and SetDevice is then ignored.
            m_index = (settings.cameraIndex == -1) ? 0 : settings.cameraIndex;
            m_width = settings.cameraWidth;
            m_height = settings.cameraHeight;
            m_force = (settings.cameraIndex != -1);
        }

        /**
         * UIDs registered by the constructor are camera indices as decimal text, so "1" becomes
         * index 1.
         */
        public void SetDevice(String uid, int width, int height) {
            if (!m_force) {
                try {
                    m_index = Integer.parseInt(uid);
                }
                catch (NumberFormatException e) {
                    // A non-numeric UID keeps the previous index, but the width and height below
                    // are still taken.
                    Log.w("Tordano", "Invalid UID: "+uid);
                }

                m_width = width;
                m_height = height;
            }
        }
    }

    /**
     * Read by the Manager constructor; previewCallback is also read on every frame through the
     * same object, so setting it later still takes effect.
     */
    public static final class Settings {
        public static final class InvalidSettingValue extends Exception {
            public static final long serialVersionUID = 1L;
        }

        private String authenticationCode;
        private boolean overwriteAuthCode;
        private int cameraIndex;
        private int cameraWidth;
        private int cameraHeight;
        private Camera.PreviewCallback previewCallback;
        private int cameraRotation;

        public Settings()
        {
            // Defaults: no forced camera, the 640 by 480 ceiling, no extra rotation, no
            // authentication code and no extra preview callback.
            cameraIndex = -1;
            cameraWidth = Constants.MAXCOLS;
            cameraHeight = Constants.MAXROWS;
            cameraRotation = 0;
            authenticationCode = null;
            overwriteAuthCode = false;
            previewCallback = null;
        }

        public void setAuthenticationCode(String inCode){
            authenticationCode = inCode;
        }

        public void setOverwriteAuthenticationCode(boolean inOverwriteAuthCode){
            overwriteAuthCode = inOverwriteAuthCode;
        }

        /**
         * Rejects a width above 640 or a height above 480 with InvalidSettingValue. cameraIndex is
         * assigned before the check, so a rejected call still changes the index but leaves the
         * size and rotation as they were.
         */
        public void setCamera(int index, int width, int height, int rotation) throws InvalidSettingValue{
            cameraIndex = index;
            if (width <= Constants.MAXCOLS && height <= Constants.MAXROWS) {
                cameraWidth = width;
                cameraHeight = height;
            }
            else {
                throw new InvalidSettingValue();
            }
            cameraRotation = rotation;
        }

        public void setPreviewCallback(Camera.PreviewCallback callback) {
            previewCallback = callback;
        }
    }

    public Manager(Activity activity) throws LicenseError, Error {
        this(activity, new Settings());
    }

    public Manager(Activity activity, Settings settings) throws LicenseError, Error {
        // Native paths and resource files are set up under the app's files directory, which also
        // holds the license file used next.
        Path.SetApplicationPath(activity.getFilesDir().getPath());
        Tordano.InstallResourceFiles(activity.getFilesDir().getPath());
        m_Settings = settings;
        // Null until the first preview frame fetches the real preview size.
        m_CachedSize = null;

        // check license, using m_Settings content if needed
        File licenseFile = new File(activity.getFilesDir(), "tordano_vidireports.lic");

        // The code is written only when one was supplied and either overwriting was requested or
        // no license file exists yet; otherwise an existing file is kept.
        if ((m_Settings.authenticationCode != null) && (m_Settings.overwriteAuthCode || !licenseFile.exists())) {
            // Stored as UTF-8 bytes. The finally closes the stream even if the write fails, and
            // any IOException is turned into an Error.
            byte[] content = m_Settings.authenticationCode.getBytes(Charset.forName("UTF-8"));

            try {
                OutputStream os = new FileOutputStream(licenseFile);
                try {
                    os.write(content, 0, content.length);
                }
                finally {
                    os.close();
                }
            }
            catch (IOException e) {
                throw new Error("Cannot save license: " + e.getMessage());
            }
        }

        LicenseClass licenseCheck = new LicenseClass(LicenseClass.BuildProgID(8L, (short) 0, 0));
        // Zero means the license is valid; any other value is the error code carried by
        // LicenseError.
        int licError = licenseCheck.Check(0, licenseFile.toString());

        if (licError != 0) {
            // The activation code is logged and is also carried by the thrown LicenseError.
            Log.i("Tordano", "Invalid license. Activation code: "+licenseCheck.GetActivationCodeString());
            throw new LicenseError(licError, licenseCheck);
        }

        // enumerate all cameras and add to DeviceList
        for (int i = 0; i < Camera.getNumberOfCameras(); i++){
            // Each camera is opened only long enough to read its preview sizes. A camera that
            // cannot be opened throws RuntimeException, which is logged, and the loop moves on to
            // the next index.
            try {
                Camera camera = Camera.open(i);
                try {
                    Camera.CameraInfo camInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, camInfo);
                    // The description comes from the facing direction. The UID is the camera index
                    // as text, which DeviceCallback.SetDevice parses back into an index.
                    String description = "Unknown camera";
                    if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        description = "Back-facing camera";
                    } else if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        description = "Front-facing camera";
                    }
                    VideoCaptureDeviceEnumerator.AddDevice(description, Integer.toString(i));

                    Camera.Parameters params = camera.getParameters();
                    List<Camera.Size> sizes = params.getSupportedPreviewSizes();
                    for (Camera.Size size : sizes) {
                        // Only sizes within both limits are offered; for example 640x480 and
                        // 320x240 pass, while 1280x720 is dropped.
                        if ((size.width <= Constants.MAXCOLS) && (size.height <= Constants.MAXROWS)) {
                            VideoCaptureDeviceEnumerator.AddFormat(Integer.toString(i), size.width, size.height);
                        }
                    }
                }
                finally {
                    // Released in finally, so the camera is free again when surfaceCreated opens
                    // it later.
                    camera.release();
                }
            }
            catch (RuntimeException e) {
                Log.e("Tordano", "Cannot open camera: " + e);
            }
        }

        m_Params = new VidiReportsParams();
        m_VidiReports = new LocalVidiReports(m_Params, activity);

        // Built before Init and kept afterwards; its fields, which SetDevice may update during
        // Init, choose the camera and preview size opened in surfaceCreated.
        DeviceCallback configCallback = new DeviceCallback(m_Settings);

        // The callback is registered only around Init and is cleared once Start has run.
        AndroidVideoProducer.SetDeviceCallback(configCallback);
        if (m_VidiReports.Init("VidiReportsAndroid")) {
            m_VidiReports.Start();
            AndroidVideoProducer.SetDeviceCallback(null);
        } else {
            throw new Error("Cannot initialize core process");
        }

        // createDisplayView is public and not final, so a subclass can supply its own SurfaceView.
        m_View = createDisplayView(activity);
        // Clears the flag so the view's own drawing is not skipped.
        m_View.setWillNotDraw(false);
        // Copied to a final local so the surface callback uses the rotation set at construction.
        final int initialRotation = m_Settings.cameraRotation;

        // Opening the camera waits for surfaceCreated because the preview needs a surface to draw
        // into.
        m_View.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(configCallback.m_index, info);
                int rotation = activity.getWindowManager().getDefaultDisplay()
                        .getRotation();

                int degrees = 0;
                // Maps the display rotation constant to degrees; any other value leaves 0.
                switch (rotation) {
                    case Surface.ROTATION_0:
                        degrees = 0;
                        break;
                    case Surface.ROTATION_90:
                        degrees = 90;
                        break;
                    case Surface.ROTATION_180:
                        degrees = 180;
                        break;
                    case Surface.ROTATION_270:
                        degrees = 270;
                        break;
                }
                // Adds the configured rotation and wraps at 360; for example, display 270 plus
                // setting 180 gives 90.
                degrees = (degrees + initialRotation) % 360;
                // compute the picture orientation
                final int cameraOrientation;
                // rotate the overlay accordingly
                boolean cameraMirroring = false;

                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // For front cameras, orientation plus degrees is negated modulo 360 to undo
                    // the mirror, and frames are flagged as mirrored. Example: orientation 270
                    // with degrees 0 gives (360 - 270) % 360 = 90.
                    cameraOrientation = (360 - (info.orientation + degrees) % 360) % 360;  // compensate the mirror
                    cameraMirroring = true;
                } else { // back-facing
                    // For back cameras it is orientation minus degrees, with 360 added to keep it
                    // non-negative; for example, 90 - 270 + 360 = 180.
                    cameraOrientation = (info.orientation - degrees + 360) % 360;

                }
                m_View.setKeepScreenOn(true);
                m_Camera = Camera.open(configCallback.m_index);
                // The same value rotates the on-screen preview and is passed with each frame to
                // the native producer.
                m_Camera.setDisplayOrientation(cameraOrientation);

                Camera.Parameters parameters = m_Camera.getParameters();
                // Requests the size chosen through DeviceCallback.
                parameters.setPreviewSize(configCallback.m_width, configCallback.m_height);
                m_Camera.setParameters(parameters);
                // Copied to a final local so the anonymous preview callback can capture it.
                final boolean cameraIsMirroring = cameraMirroring;
                m_Camera.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        // Fetched once on the first frame, so later frames reuse it instead of
                        // calling getParameters each time.
                        if (m_CachedSize == null) {
                            m_CachedSize = camera.getParameters().getPreviewSize();
                        }
                        // Each frame goes to the native producer first and then, with the same
                        // buffer, to the optional callback from Settings.
                        AndroidVideoProducer.OnFrame(m_CachedSize.width,
                                m_CachedSize.height, data, cameraOrientation, cameraIsMirroring);

                        if (m_Settings.previewCallback != null) {
                            m_Settings.previewCallback.onPreviewFrame(data, camera);
                        }
                    }
                });
                // If attaching the holder fails, the trace is printed and the method returns
                // before startPreview.
                try {
                    m_Camera.setPreviewDisplay(holder);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                m_Camera.startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Reverses surfaceCreated: the callback is removed before the preview stops, then
                // the camera is released and the field cleared for the next surfaceCreated.
                m_View.setKeepScreenOn(false);
                m_Camera.setPreviewCallback(null);
                m_Camera.stopPreview();
                m_Camera.release();
                m_Camera = null;
            }
        });
    }

    public SurfaceView createDisplayView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * Returns the view built in the constructor; the camera runs only while this view's surface
     * exists.
     */
    public SurfaceView getDisplayView() {
        return m_View;
    }
}
