/*
 * Drives a form screen whose onCreate wires buttons that record audio to one fixed MP4 file,
 * launch the camera with request code 1, start a QR scan, play or delete the recording, and send.
 * onActivityResult receives both camera and scanner results: a photo is decoded, stretched to
 * 600x350 and written as a JPEG under Fotografias_Srv, while a scan lands in codigoQR. A send
 * checks connectivity and that a photo or audio file exists, then GrabarImagen runs enviar_datos
 * off the main thread to Base64-encode both files and post them as a form. MessageFinal and
 * codigoQR carry state between that background work and the UI callbacks; GrabarSOS and enviar_sos
 * follow the same pattern for a one-field post.
 */
package com.torlavia.barcode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Multimedia message screen. It collects a photo, an audio clip of up to 10 s, free text and an
 * optional scanned QR code, and posts them to the server. All media live at fixed paths, so each
 * new capture overwrites the last one.
 */
public class MmeActivity extends Activity implements View.OnClickListener,MediaRecorder.OnInfoListener {
    private Button btnPlayAudio;
    private Button btnImagen;
    private Button btnSendMMe;
    private Button btnDelAudio;
    private TextView formatTxt, contentTxt;
    private Button scanQR;
    private ImageView img;
    private Button bt_hacerfoto;
    private Bitmap bitmapImage;
    /**
     * Set to FotoIncidencia both before each capture and again when the camera result arrives, so
     * the photo is always written and read back as FotoIncidencia.jpg.
     */
    private String codigo = "fotito";
    /**
     * Base address; enviar_sos appends /access_sos.php and enviar_datos appends /access_mme.php to
     * it.
     */
    private String URL_Serv = "https://app-server.example/apps/patrol";
    private EditText text ;
    /**
     * Shown while the camera intent is launched; GrabarSOS and GrabarImagen declare their own
     * pDialog fields, which hide this one inside those classes.
     */
    ProgressDialog pDialog;
    /**
     * Last server response body. It is written on the background thread by enviar_sos/enviar_datos
     * and shown in onPostExecute. When a request fails before the body is read, onPostExecute
     * puts the screen's failure text in it instead.
     */
    private String MessageFinal = "";
    /**
     * Filled with the device id after each QR scan, or "" when the phone reports none.
     */
    private String IMEI="";
    /**
     * Content of the last scanned QR code. It is sent as "codqr" and reset to "" once a send is
     * delivered.
     */
    private String codigoQR="";

    /* Variables para la grabadora de audio. */
    MediaRecorder grabadora;
    /**
     * Created and released together with grabadora on each record cycle.
     */
    MediaRecorder grabadoraAux;
    MediaPlayer reproductor;
    boolean grabo_status;
    /**
     * Chooses the branch the record button takes; it turns true only after start() returns, so a
     * failed prepare leaves the button in record mode.
     */
    boolean grabando;
    private Button btnSaveAudio;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mme);
        // Both flags start false, so the first tap on the record button starts a recording.
        grabo_status = false;
        grabando=false;
        btnSaveAudio = (Button) findViewById(R.id.scan_audiosave);
        scanQR = (Button) findViewById(R.id.button_qr);


        btnPlayAudio = (Button) findViewById(R.id.scan_audioplay);
        btnImagen = (Button) findViewById(R.id.button_imagen);
        btnSendMMe = (Button) findViewById(R.id.buttonSendMme);
        btnDelAudio = (Button) findViewById(R.id.scan_audiodelete);
        img = (ImageView) this.findViewById(R.id.imageViewFoto);
        text = (EditText) this.findViewById(R.id.textMme);
        // Only the QR button uses the activity itself as listener; the onClick below dispatches on
        // the view id.
        scanQR.setOnClickListener(this);
        // The record button toggles: one tap builds and starts a new recorder, the next tap (or
        // onInfo at the 10 s cap) stops and releases it.
        btnSaveAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //No grabando iniciar a grabar
                if (!grabando) {

                    // Playback stays off while a recording is running; the stop branch turns it
                    // back on.
                    btnPlayAudio.setEnabled(false);
                    // A fresh recorder for each recording; setOnInfoListener routes its info
                    // events, including the duration cap, to onInfo.
                    grabadora = new MediaRecorder();
                    grabadora.setOnInfoListener(MmeActivity.this);
                    grabadoraAux = new MediaRecorder();
                    File sampleDir;
                    try {
                        // MediaRecorder needs this order: audio source, then output format, then
                        // encoder, limit and output file, then prepare and start; calling a setter
                        // out of order throws IllegalStateException.
                        grabadora.reset();
                        grabadora.setAudioSource( MediaRecorder.AudioSource.MIC);
                        grabadora.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        grabadora.setMaxDuration(10000); // 10 seconds maximum
                        grabadora.setAudioEncoder( MediaRecorder.AudioEncoder.AAC);
                        // mkdirs creates the folder if missing and just returns false when it
                        // already exists, which is ignored.
                        sampleDir = new File(Environment.getExternalStorageDirectory(), "AudioQronda");
                        sampleDir.mkdirs();
                        // Fixed name, so each recording replaces the previous test.mp4, the same
                        // path that play, delete and send use.
                        grabadora.setOutputFile(sampleDir+"/test.mp4");
                        grabadora.prepare();
                        grabadora.start();

                        // The flag and label change only after start succeeds; on an exception
                        // both stay as they were.
                        grabando=true;
                        btnSaveAudio.setText("Finalizar");

                    } catch (IllegalStateException e) {
                            // Both recorders are released on failure; grabando is still false, so
                            // the next tap builds new ones.
                            e.printStackTrace();
                            grabadora.release();
                            grabadoraAux.release();
                    } catch (IOException e) {
                            e.printStackTrace();
                            grabadora.release();
                            grabadoraAux.release();
                    }
                //SI esta grabando, parar grabacion
                }else{
                    // Flag and label change first; after this the next tap records afresh over the
                    // same file.
                    grabando=false;
                    btnSaveAudio.setText("Volver a Grabar");
                    try {
                        // MediaRecorder.stop throws a RuntimeException when no data has been
                        // received, for example after two quick taps.
                        grabadora.stop();
                    } catch (RuntimeException e) {
                        // No audio was captured yet, so the file is not a valid recording.
                        new File(Environment.getExternalStorageDirectory() + "/AudioQronda/test.mp4").delete();
                    }
                    // Released in both outcomes of stop; a recorder is never reused, the next
                    // start builds a new one.
                    grabadora.release();
                    grabadoraAux.release();
                    btnPlayAudio.setEnabled(true);
                }
            }
        });

        btnPlayAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same fixed path as the recorder output; a missing file produces a toast inside
                // reproducirSonido.
                reproducirSonido(Environment.getExternalStorageDirectory() + "/AudioQronda/test.mp4");
            }
        });


        btnSendMMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Codigo" becomes the task's name argument. enviar_datos only logs it and sends
                // the IMEI as "name".
                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null when there is no network, so the null test
                // must come before isConnected.
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

                if (networkInfo != null && networkInfo.isConnected()) {

                    // The photo is looked up in Fotografias_Srv, where guardar_imagen writes the
                    // scaled copy, not in Fotografias where the camera writes the full shot.
                    String path_foto = Environment.getExternalStorageDirectory() + "/Fotografias_Srv/FotoIncidencia.jpg";
                    String path_Audio = Environment.getExternalStorageDirectory() + "/AudioQronda/test.mp4";
                    // A send needs the photo or the audio; text and QR alone do not qualify.
                    // Example: no photo but test.mp4 present, so hayAdjunto becomes true through
                    // the else branch.
                    Boolean hayAdjunto = false;
                    File f_foto = new File(path_foto);
                    File f_audio = new File(path_Audio);
                    if (f_foto.exists()) {
                        hayAdjunto = true;
                    }else{
                        if (f_audio.exists()){
                            hayAdjunto = true;
                        }
                    }
                    if(hayAdjunto){
                        // execute runs enviar_datos on a background thread, then onPostExecute
                        // reports the result on the main thread.
                        new GrabarImagen().execute("Codigo");
                    }
                    else{
                        Toast.makeText(getApplicationContext(), "Debe grabar al menos un audio o una foto para enviar",Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Offline: one second of vibration plus a toast, and nothing is sent.
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrate for 1000 milliseconds
                    vibrator.vibrate(1000);
                    Toast.makeText(getApplicationContext(), "No se pudo enviar la marcacion debido a un problema de conectividad. Vuelva a intentarlo.",Toast.LENGTH_LONG).show();
                }
                }
        });

        btnDelAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete returns false when the file is absent; that result is ignored, so the
                // toast appears either way.
                File f_audio= new File(Environment.getExternalStorageDirectory() + "/AudioQronda/test.mp4");
                f_audio.delete();
                Toast.makeText(getApplicationContext(), "Se ha eliminado la grabacion de audio.",Toast.LENGTH_LONG).show();
            }
        });

        btnImagen.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The dialog cannot be cancelled by the user; the worker thread below dismisses it
                // through runOnUiThread once the camera intent has been started.
                pDialog = new ProgressDialog(MmeActivity.this);
                pDialog.setMessage("Cargando Camara....");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
                SystemClock.sleep(20);

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Fixed name, so every capture overwrites Fotografias/FotoIncidencia.jpg.
                        codigo = "FotoIncidencia";
                        Intent intentFoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File photo1 = new File(Environment.getExternalStorageDirectory(), "Fotografias");
                        photo1.mkdirs();
                        File file = new File(photo1, codigo + ".jpg");
                        // EXTRA_OUTPUT makes the camera app write the full image to this file,
                        // which is why onActivityResult reads the file instead of the returned
                        // intent.
                        Uri outputFileUri = Uri.fromFile(file);
                        intentFoto.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        // Request code 1 is the value onActivityResult matches to treat a result
                        // as a photo.
                        startActivityForResult(intentFoto, 1);
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run() {
                                // Dialog calls belong on the UI thread, hence runOnUiThread from
                                // this worker thread.
                                pDialog.dismiss();
                            }
                        });
                    }
                }).start();

            }
        });
    }
    @Override
    public void onClick(View view) {
        Log.d("Aqui",""+view.getId());
        // initiateScan opens the scanner; its answer comes back through onActivityResult, where
        // IntentIntegrator.parseActivityResult unpacks it.
        if (view.getId() == R.id.button_qr) {
            IntentIntegrator scanIntegrator = new IntentIntegrator(this);
            scanIntegrator.initiateScan();
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        Log.e("onInfo what 1", ""+what);
        Log.e("onInfo what 2", ""+MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED);
        Log.d("onInfo what 3", ""+MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED);



        // At the 10 s cap the handler clicks the record button; grabando is true then, so the stop
        // branch runs, releases both recorders and re-enables playback.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            Log.v("VIDEOCAPTURE","Maximum Duration Reached");
            btnSaveAudio.performClick();
        }
        // This toast shows for every info event, the max-duration one included.
        Toast.makeText(getApplicationContext(), "Nunca entra aqui: "+what,Toast.LENGTH_LONG).show();
    }




    /**
     * Plays the file at path with a new MediaPlayer on each call, after releasing the last one. If
     * the file is missing, a toast is shown instead.
     */
    public void reproducirSonido(String path) {
        File file = new File(path);
        if (file.exists()) {
            // Releasing the previous player ends any playback still running before the new one
            // starts.
            if (reproductor != null) reproductor.release();
            reproductor = new MediaPlayer();
            // prepare is synchronous, which blocks only briefly for a local file; every failure
            // below just prints a stack trace and nothing plays.
            try {
                reproductor.setDataSource(path);
                reproductor.prepare();
                reproductor.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Debe Grabar un Audio, antes de reproducirlo",Toast.LENGTH_LONG).show();
        }
    }


    /*=========================================================================================================== */
    /*################################## Funcion para enviar SOS #################################################*/

    public void enviaSOS() {
        // Stays empty when the phone reports no device id; it is then posted as an empty name.
        String imei="";
        TelephonyManager mngr= (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if(mngr.getDeviceId() != null)
        {
            imei = mngr.getDeviceId();
        }

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            // GrabarSOS calls enviar_sos with this id in the background and toasts MessageFinal
            // when it finishes.
            new GrabarSOS().execute(imei);
        } else {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate for 1000 milliseconds
            v.vibrate(1000);
            Toast.makeText(getApplicationContext(), "No se pudo enviar SOS debido a un problema de conectividad. Vuelva a intentarlo.",Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Parsed before the branches; for a request code other than the scanner's it returns null,
        // so the else-if below skips non-scan results.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        // Request code 1 with RESULT_OK means the camera has written
        // Fotografias/FotoIncidencia.jpg; a cancelled capture returns RESULT_CANCELED and nothing
        // changes.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Log.d("Entra a requestCode", "SI");

            codigo = "FotoIncidencia";
            // Decoded at the largest power-of-2 reduction that still covers 600x350. It is null
            // when the file is absent or is no photo; nothing changes then.
            Bitmap bitmap = MainActivity.decodificarMuestreada(Environment.getExternalStorageDirectory() + "/Fotografias/" + codigo + ".jpg", 600, 350);
            if (bitmap == null) {
                Toast.makeText(getApplicationContext(), "Debe tomar una Fotografia",Toast.LENGTH_SHORT).show();
                return;
            }
            // Stretched to exactly 600x350 whatever the aspect ratio: a 1200x1600 bitmap gets
            // scales 0.5 and 0.21875.
            Bitmap imagen1 = redimensionarImagenMaximo(bitmap, 600, 350);
            // Two calls, one result for the file and one for the preview.
            Bitmap imagen2 = redimensionarImagenMaximo(bitmap, 600, 350);

            img.setImageBitmap(imagen2);
            // Writes Fotografias_Srv/FotoIncidencia.jpg, the file that the send button and
            // enviar_datos look for.
            guardar_imagen(imagen1, codigo);

        }

        else if (scanningResult != null && scanningResult.getContents() != null ) {
            String scanContent = scanningResult.getContents();
            // Kept until the next send; GrabarImagen clears it once the send is delivered.
            codigoQR=scanContent;
            String imei="";
            TelephonyManager mngr2= (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            if(mngr2.getDeviceId() != null)
            {
                imei = mngr2.getDeviceId();
            }
            Log.d("myIMEI is: ", imei);
            // The field is refreshed on every scan; enviar_datos reads the device id again itself.
            IMEI=imei;
            Toast.makeText(getApplicationContext(), "Se ha leido correctamente el codigo QR",Toast.LENGTH_SHORT).show();
            Log.d("codigoenQR",codigoQR);
        }
    }

    /**
     * Same connectivity gate as the send button but without the attachment check; srv becomes the
     * task's name argument.
     */
    private void enviaCaptura(String srv) {

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            new GrabarImagen().execute(srv);
        } else {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate for 1000 milliseconds
            v.vibrate(1000);
            Toast.makeText(getApplicationContext(), "No se pudo enviar la marcacion debido a un problema de conectividad. Vuelva a intentarlo.",Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Scales each axis on its own to reach newWidth x newHeigth, so the aspect ratio is not kept:
     * 800x600 to 600x350 uses scales 0.75 and about 0.583.
     */
    public Bitmap redimensionarImagenMaximo(Bitmap mBitmap, float newWidth, float newHeigth) {

        //Redimensionamos
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        float scaleWidth = (newWidth) / width;
        float scaleHeight = (newHeigth) / height;
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);
        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height, matrix, false);

        // createBitmap with filter false samples without smoothing; the result is width*scaleWidth
        // by height*scaleHeight, rounded.
        return resizedBitmap;
    }

    /**
     * Decodes the saved JPEG and compresses it again at quality 100, so the bytes sent differ from
     * the file on disk; enviar_datos calls it only after exists() returns true.
     */
    private byte[] buscarFoto(String urlImagen) {
        Bitmap bmp = BitmapFactory.decodeFile(urlImagen);
        //Convertimos el bitmap a bytes
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos); //100 is the best quality possible
        byte[] bytesImagen =  baos.toByteArray();
        return bytesImagen;

    }

    /**
     * The array is sized from File.length, and the stream is closed in finally whether the read
     * succeeds or throws.
     */
    private byte[] buscarAudio(String urlAudio) {
        FileInputStream fStream = null;
        byte[] bytesArchivo=null;
        try {
            //convert file into array of bytes

            File f = new File(urlAudio);
            bytesArchivo = new byte[(int) f.length()];
            fStream = new FileInputStream(f);
            fStream.read(bytesArchivo);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fStream != null) {
                try {
                    fStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytesArchivo;
    }

    /**
     * Ensures Fotografias_Srv exists, then writes the bitmap as a quality-90 JPEG named
     * Name_Photo.jpg; errors are only logged.
     */
    public void guardar_imagen(Bitmap finalBitmap,String Name_Photo) {

        Log.d("Entra a guardar Imagen", Name_Photo);
        try{
            File dir = new File(Environment.getExternalStorageDirectory()+"/Fotografias_Srv");
            if(dir.isDirectory()){
                Log.d("MENSAJE", "/Fotografias_Srv" + " estaba creado");

            }else{
                String ruta = Environment.getExternalStorageDirectory().toString();
                File fot = new File(ruta + "/Fotografias_Srv");
                // mkdir, not mkdirs: only this one folder is created.
                fot.mkdir();
                Log.d("MENSAJE", "/Fotografias_Srv" + " ha sido creado!");
            }



           Log.d("Nom Imagen:",Environment.getExternalStorageDirectory()+"/Fotografias_Srv/"+Name_Photo+".jpg");
           // The whole path is the format string; it has no format specifier, so the timestamp
           // argument is ignored and the name stays Name_Photo.jpg.
           FileOutputStream out = new FileOutputStream(String.format(Environment.getExternalStorageDirectory()+"/Fotografias_Srv/"+Name_Photo+".jpg", System.currentTimeMillis()));
           finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
           out.close();
         }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*=========================================================================================================== */
    /*################################## Funcion para Enviar Datos al servidor ##################################*/

    private boolean enviar_sos(String name) {
        // Creamos cliente HTTP y preparamos enviar datos por POST
        int timeoutConnection = 300000;
        // 300000 ms is five minutes, used for both the connect and the socket timeout.
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters,  timeoutConnection);
        int timeoutSocket = 300000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        // A new client per call; the finally block shuts its connection manager down on every path
        // out of the method.
        HttpClient httpclient = new DefaultHttpClient(httpParameters);
        HttpPost httppost = new HttpPost(URL_Serv + "/access_sos.php");

        httppost.setHeader("User-Agent", "Apache-HttpClient/4.1 (java 1.6)");
        try {
            // Anadimos datos al envio
            List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);

            Log.e("envia imei:", name);
            // A single form field, name, carrying the device id passed in by enviaSOS.
            pairs.add(new BasicNameValuePair("name", name));
            // UrlEncodedFormEntity without a charset encodes the fields as ISO-8859-1, the
            // HttpClient 4 default.
            try {
                // Definimos la codificacion
                httppost.setEntity(new UrlEncodedFormEntity(pairs));

                // Realizamos peticion
                HttpResponse response = httpclient.execute(httppost);

                HttpEntity respEntity = response.getEntity();
                InputStream content = respEntity.getContent();
                // The body is read line by line as ISO-8859-1 and each line gets \n back, so a
                // one-line reply OK becomes OK\n.
                BufferedReader reader = new BufferedReader(new InputStreamReader(content, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                content.close();
                // Written on the background thread; onPostExecute reads it only after
                // doInBackground has returned.
                MessageFinal = sb.toString();
                Log.e("getpostresponse", " result= " + MessageFinal);

                Log.e("envia data:", "salio a response");
                Log.e("enviado data:", "" + httppost);
                // Any response that is read counts as delivered, whatever its HTTP status code.
                return true;
            } catch (UnsupportedEncodingException e) {
                Log.e("Error en Encodign :", "Error en enconding");
                e.printStackTrace();
            }

        } catch (ClientProtocolException e) {
            Log.e("envia data:", "No Soporta ClientProtocol");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("envia data:", "No Soporta IOException");
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        // Reached only after one of the caught exceptions.
        return false;
    }


    /**
     * Builds the form from disk and screen state: name is the device id, photo and audio are
     * Base64 text or "" when the file is absent, texto is the EditText content and codqr the last
     * scan.
     */
    private boolean enviar_datos(String name) {
        // Creamos cliente HTTP y preparamos enviar datos por POST
        int timeoutConnection = 300000;
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters,  timeoutConnection);
        int timeoutSocket = 300000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        HttpClient httpclient = new DefaultHttpClient(httpParameters);

        String path_foto = Environment.getExternalStorageDirectory() + "/Fotografias_Srv/FotoIncidencia.jpg";
        String path_Audio = Environment.getExternalStorageDirectory() + "/AudioQronda/test.mp4";
        File f_foto = new File(path_foto);
        File f_audio = new File(path_Audio);

        String encodedImage = "";
        // The exists check guards buscarFoto; without the file the photo field is sent as "".
        if(f_foto.exists()) {
            byte[] bytesImagen = buscarFoto(path_foto);
            // Base64.DEFAULT breaks lines every 76 characters; the form encoding then escapes
            // those newlines along with the rest.
            encodedImage = Base64.encodeToString(bytesImagen, Base64.DEFAULT);
        }

        String encodedAudio = "";
        if(f_audio.exists()){
            byte[] bytesArchivo = buscarAudio(path_Audio);
            encodedAudio = Base64.encodeToString(bytesArchivo,Base64.DEFAULT);
        }

        HttpPost httppost = new HttpPost(URL_Serv + "/access_mme.php");
        httppost.setHeader("User-Agent", "Apache-HttpClient/4.1 (java 1.6)");
        try {
            // Anadimos datos al envio
            List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);

            Log.e("envia name:", name);

            TelephonyManager mngr= (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String imei="";
            if(mngr.getDeviceId() != null)
            {
                imei = mngr.getDeviceId();
            }

            // Device id read here on the background thread; "" when the phone reports none.
            pairs.add(new BasicNameValuePair("name", imei)); //name
            pairs.add(new BasicNameValuePair("photo", encodedImage));
            pairs.add(new BasicNameValuePair("audio", encodedAudio));
            // Concatenation with "" turns the Editable into its String content.
            pairs.add(new BasicNameValuePair("texto", ""+text.getText()));
            // "" when nothing has been scanned since the last delivered send.
            pairs.add(new BasicNameValuePair("codqr", codigoQR));
            Log.e("photo data:",encodedImage);

            Log.e("envia data:","Entro a response");
            // Same request and response handling as enviar_sos, against access_mme.php.
            try {
                // Definimos la codificacion
                httppost.setEntity(new UrlEncodedFormEntity(pairs));

                // Realizamos peticion
                HttpResponse response = httpclient.execute(httppost);

                HttpEntity respEntity = response.getEntity();
                InputStream content = respEntity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                content.close();
                MessageFinal = sb.toString();
                Log.e("getpostresponse"," result= "+MessageFinal);

                Log.e("envia data:","salio a response");
                Log.e("enviado data:",""+httppost);
                return true;
            } catch (UnsupportedEncodingException e) {
                Log.e("Error en Encodign :", "Error en enconding");
                e.printStackTrace();
            }

        } catch (ClientProtocolException e) {
            Log.e("envia data:","No Soporta ClientProtocol");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("envia data:","No Soporta IOException");
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return false;
    }

    /**
     * Clears the fixed media files, the text and the preview. It runs after a delivered send.
     */
    public void deleteMedia(){
        File f_audio= new File(Environment.getExternalStorageDirectory() + "/AudioQronda/test.mp4");
        f_audio.delete();
        File foto= new File(Environment.getExternalStorageDirectory() + "/Fotografias_Srv/FotoIncidencia.jpg");
        foto.delete();
        text.setText("");
        // The transparent color resource blanks the preview image.
        img.setImageResource(android.R.color.transparent);
    }


    //AsyncTask to send the SOS in a background process
    private class GrabarSOS extends AsyncTask<String,String,String> {

        /**
         * Own dialog, created in onPreExecute and dismissed in onPostExecute, both on the main
         * thread.
         */
        private ProgressDialog pDialog;
        String name;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(MmeActivity.this);
            pDialog.setMessage("Enviando SOS, espere por favor...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... info) {

            // info[0] is the device id passed by enviaSOS.
            name = info[0];
            if (enviar_sos(name)){
                return "ok";
            }
            else{
                return "err";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("onPostExecute=",""+result);
            // On failure the toast text is replaced with a fixed message; on success it shows the
            // raw server body.
            if (result.equals("ok"))
            {
                Log.e("Resultado : ",""+result);
            }
            else{
                Log.e("No Resultado : ",""+result);
                MessageFinal = "No se pudo enviar SOS debido a un problema de conectividad. Vuelva a intentarlo.";
            }
            // Cerramos dialogo
            pDialog.dismiss();
            // MessageFinal may still hold an earlier reply if this send failed before reading one;
            // the failure branch above overwrites it.
            Toast.makeText(getApplicationContext(), MessageFinal,Toast.LENGTH_LONG).show();

        }

        protected void onPostExecute(Bitmap result) {
        }
    }
    //AsyncTask to send the form in a background process
    private class GrabarImagen extends AsyncTask<String,String,String> {

        private ProgressDialog pDialog;
        private ProgressDialog pDialogAux;
        String name;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(MmeActivity.this);
            pDialog.setMessage("Guardando, espere por favor...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
            @Override
            protected String doInBackground(String... info) {

                // info[0] is the label given to execute; enviar_datos only logs it.
                name = info[0];
                if (enviar_datos(name)){
                    return "ok";
                }
                else{
                    return "err";
                }

            }

            @Override
            protected void onPostExecute(String result) {
                Log.e("onPostExecute=",""+result);
                // "ok" only when enviar_datos read a response body; "err" covers every caught
                // exception.
                if (result.equals("ok"))
                {
                    Log.e("Resultado : ",""+result);
                }
                else{
                    Log.e("No Resultado : ",""+result);
                    MessageFinal = "No se pudo enviar la marcacion debido a un problema de conectividad. Vuelva a intentarlo.";
                }
                // Cerramos dialogo
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), MessageFinal,Toast.LENGTH_LONG).show();
                // After a failure the photo, audio, text and QR stay for the next try.
                if (result.equals("ok")) {
                    // Only after a delivered send: files, text and preview are cleared, the QR is
                    // reset and MainActivity is opened.
                    deleteMedia();
                    codigoQR="";

                    // MainActivity is started on top; this screen is not finished here.
                    Intent intent = new Intent(MmeActivity.this,MainActivity.class);
                    startActivity(intent);
                }
            }

        protected void onPostExecute(Bitmap result) {
        }
    }

}
