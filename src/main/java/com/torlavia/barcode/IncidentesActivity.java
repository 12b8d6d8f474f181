/*
 * Collects an incident report and posts it to the server as one form: an optional audio clip, a
 * camera photo, free text, one or more incident types picked from a server-fetched list, and an
 * optional scanned QR code. onCreate wires the buttons and ends with viewModal, which runs
 * CargarIncidencias to fill listaIncidencias and show the types in a multiple-choice popup. Media
 * are kept as fixed-name files on external storage: the recorder writes AudioQronda/test.mp4, the
 * camera writes Fotografias/FotoIncidencia.jpg, and onActivityResult saves a resized copy under
 * Fotografias_Srv. GrabarImagen sends in the background through enviar_datos, which reads those
 * files plus the shared fields codigosInc and codigoQR and the text box; after a successful send
 * the media are deleted and MainActivity is opened.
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
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.torlavia.barcode.entity.Incidencia;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener only for the QR scan button inside the popup, and as the info
 * listener of each new MediaRecorder so that onInfo can stop a recording at its length limit.
 */
public class IncidentesActivity extends Activity implements OnClickListener,android.media.MediaRecorder.OnInfoListener{
	ProgressDialog pDialog;
	private Button btnSaveAudio,btnPopUp,btnImagen,btnPlayAudio,btnScanQr,btnSendMMe,btnDelAudio,bt_hacerfoto;
	private TextView formatTxt, contentTxt;
    private ImageView img;
    private EditText text;
    /**
     * Base name of the photo file; it is set to "FotoIncidencia" before the camera starts and
     * again on its result, then passed to guardar_imagen.
     */
    private String codigo="fotito";
    /**
     * Contents of the latest successful scan, empty until then; each new scan overwrites it, and
     * it is sent as the codqr field.
     */
    private String codigoQR="";
    private Bitmap bitmapImage;
    private String URL_Serv = "https://service.example/api";
    /**
     * Holds the server's reply text from the last send, or a fixed failure message, and is what
     * GrabarImagen shows in its toast.
     */
    private String MessageFinal="";
    private String IMEI="";
    /**
     * grabando is true only between a successful start and the next press of the record button,
     * and it chooses which branch that press runs.
     */
    boolean grabo_status,grabando;
    /**
     * A new recorder is created for each recording and released after it stops or after a failed
     * setup, so it is never reused.
     */
    MediaRecorder grabadora;
	MediaPlayer reproductor;
    
    PopupWindow popupWindow;
	LinearLayout linearLayout1;
	Button btnMmePop;
    Button closePopupBtn;
    ListView listView;
    ArrayAdapter<String> adapter;
	/**
	 * Pipe-terminated incident ids built from the popup checks, e.g. ids 3 and 7 give "3|7|"; it
	 * stays null until a popup button is pressed.
	 */
	String codigosInc;
	/**
	 * Filled by cargar_incidencias on a worker thread, then read by the popup and buscarIncId on
	 * the UI thread.
	 */
	ArrayList<Incidencia> listaIncidencias=new ArrayList<Incidencia>();
 
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.incidentes);

    // Both flags start false, so the first press of the record button takes the start branch.
    grabo_status=false;
    grabando=false;
    btnSaveAudio = (Button)findViewById(R.id.scan_audiosave);
    btnPlayAudio = (Button)findViewById(R.id.scan_audioplay);
    btnImagen = (Button)findViewById(R.id.button_imagen);
    btnSendMMe = (Button)findViewById(R.id.buttonSendMme);
    btnScanQr = (Button)findViewById(R.id.btnScanQr);
    btnDelAudio = (Button)findViewById(R.id.scan_audiodelete);
    img = (ImageView)findViewById(R.id.imageViewFoto);
    text= (EditText) findViewById(R.id.textMme);
    
    btnSaveAudio.setOnClickListener(new OnClickListener(){
      public void onClick(View v){
    	// Stop branch: the button text changes first, so it reads "Volver a Grabar" even when stop
    	// throws.
    	if (grabando) {
    		grabando=false;
    		btnSaveAudio.setText("Volver a Grabar");
    		try {
    			grabadora.stop();
    		} catch (RuntimeException e) {
    			// No audio was captured yet, so the file is not a valid recording.
    			new File(Environment.getExternalStorageDirectory() + "/AudioQronda/test.mp4").delete();
    		}
            // The release runs whether stop succeeded or not, and the next press builds a fresh
            // recorder.
            grabadora.release();
            // Playback is enabled only once a recording has ended, because the start branch turns
            // it off.
            btnPlayAudio.setEnabled(true);
		}else{
			// Play is disabled while recording, so the player never opens test.mp4 while the
			// recorder is writing it.
			btnPlayAudio.setEnabled(false);
			grabadora = new MediaRecorder();
			grabadora.setOnInfoListener(IncidentesActivity.this);
			try {
			   grabadora.reset(); 
				// MediaRecorder requires this order: source, then format, then encoder and output
				// file, then prepare before start. The 10000 ms limit ends a clip after 10 seconds
				// by firing onInfo.
				grabadora.setAudioSource(MediaRecorder.AudioSource.MIC);
				grabadora.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				grabadora.setMaxDuration(10000);
				grabadora.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				// mkdirs creates AudioQronda if it is missing; the output name is fixed, so each
				// new recording replaces the previous one.
				File file=new File(Environment.getExternalStorageDirectory(), "AudioQronda");
				file.mkdirs();
				grabadora.setOutputFile(file+"/test.mp4");
			    grabadora.prepare();
			    grabadora.start();
			    grabando = true;
			    btnSaveAudio.setText("Finalizar");
			}catch (IllegalStateException ise) {
				ise.printStackTrace();
				grabadora.release();
			}catch (IOException ioe) {
				ioe.printStackTrace();
				grabadora.release();
			}
	    	
		}
      }
    });

    btnPlayAudio.setOnClickListener(new OnClickListener(){
        public void onClick(View v){  
         	reproducirSonido(Environment.getExternalStorageDirectory() + "/AudioQronda/test.mp4");
        }
      });
    
    btnSendMMe.setOnClickListener(new OnClickListener(){
        public void onClick(View v){
        	// A send goes ahead only if a network is connected and at least one attachment exists;
        	// the "Codigo" argument is used only in a log line.
        	ConnectivityManager connMgr3 = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        	NetworkInfo ni2 = connMgr3.getActiveNetworkInfo();
        	if (ni2 != null && ni2.isConnected()) {
        		String photo=Environment.getExternalStorageDirectory() + "/Fotografias_Srv/FotoIncidencia.jpg";
        		String audio=Environment.getExternalStorageDirectory() + "/AudioQronda/test.mp4";
           		Boolean hayAdjunto=false;
             	File fphoto = new File(photo);
           	  	File faudio= new File(audio);
           	  	// It checks the resized copy under Fotografias_Srv, not the camera original. For
           	  	// example, with no photo but an existing audio file, the else-if still sets
           	  	// hayAdjunto to true.
           	  	if(fphoto.exists())
           	  		hayAdjunto=true;
           	  	else if(faudio.exists())
           	  		hayAdjunto=true;
           	  	
           	  	if(hayAdjunto)
    			  new GrabarImagen().execute("Codigo");
           	  	else
    			  Toast.makeText(getApplicationContext(), "Debe grabar al menos un audio o una foto para enviar", Toast.LENGTH_LONG).show();
    		  } else {
    			
        		// Offline case: a 1000 ms vibration and a toast, and nothing is sent.
        		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
   				vibrator.vibrate(1000);
        		Toast.makeText(getApplicationContext(), "No se pudo enviar la marcacion debido a un problema de conectividad. Vuelva a intentarlo.", Toast.LENGTH_LONG).show();
    		  }
        }
      });
    
    btnDelAudio.setOnClickListener(new OnClickListener(){
        public void onClick(View v){
    		  // Removes only the audio file; the photo and the text are left as they are.
    		  File fl = new File(Environment.getExternalStorageDirectory() + "/AudioQronda/test.mp4");
    		  fl.delete();
    		  Toast.makeText(getApplicationContext(), "Se ha eliminado la grabacion de audio.", Toast.LENGTH_LONG).show();
        }
      });    
    
    btnImagen.setOnClickListener(new OnClickListener(){
        public void onClick(View v){
			// The progress dialog is shown first; the camera is then launched from a new thread,
			// and the dialog is dismissed back on the UI thread.
			pDialog = new ProgressDialog(IncidentesActivity.this);
     		pDialog.setMessage("Cargando Camara....");
     		pDialog.setIndeterminate(false);
     		pDialog.setCancelable(false);
     		pDialog.show();
         SystemClock.sleep(20);
         new Thread(new Runnable() {
             @Override
             public void run() {
     			codigo="FotoIncidencia";
     	      	  Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
     	      	  File ruta = new File(Environment.getExternalStorageDirectory(),"Fotografias");
     	      	  ruta.mkdirs();
     	      	  // EXTRA_OUTPUT makes the camera write a full-size file to
     	      	  // Fotografias/FotoIncidencia.jpg instead of returning a thumbnail, which is why
     	      	  // onActivityResult reads the image from disk; request code 1 is what it matches.
     	      	  i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ruta, codigo+".jpg")));
     	      	  startActivityForResult(i, 1);
                 runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                     	pDialog.dismiss();
                     }
                 });
             }
         }).start();        	
        }
      });    

		linearLayout1 = (LinearLayout)findViewById(R.id.linearLayout1);
		// The send button stays hidden until the popup's btnMmePop accepts a selection.
		btnSendMMe.setVisibility(View.GONE);
		// Called last, so linearLayout1 is already found when the popup uses it as its anchor.
		viewModal();

  }

  /**
   * Reached only from the popup's scan button, which CargarIncidencias attaches; the scan result
   * comes back through onActivityResult.
   */
  public void onClick(View v) {	  
	  Log.d("Aqui", ""+v.getId());
		//respond to clicks
		if(v.getId()==R.id.btnScanQr){
			//scan
			IntentIntegrator scanIntegrator = new IntentIntegrator(this);
			scanIntegrator.initiateScan();
		}
 }

  public void viewModal() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connMgr.getActiveNetworkInfo();
        // The type list is fetched only when a network is connected; otherwise it vibrates and
        // shows a toast, no popup opens and there is no retry.
        if (ni != null && ni.isConnected()) {
			  new CargarIncidencias().execute("");
		  } else {
   			Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
   				v.vibrate(1000);
			Toast.makeText(getApplicationContext(), "No se pudo configurar lista de incidencias. Vuelva a intentarlo.", Toast.LENGTH_LONG).show();
		  }
	  }

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		Log.e("onInfo what 1",""+what);
		Log.e("onInfo what 2",""+MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED);
		Log.d("onInfo what 3",""+MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED);
		// When the 10 s limit is hit, performClick runs the record button's stop branch, because
		// grabando is still true.
		if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
		{
			Log.v("VIDEOCAPTURE","Maximum Duration Reached");		
			btnSaveAudio.performClick();
		
		}

		// This toast appears for every info event, the max-duration one included.
		Toast.makeText(getApplicationContext(), "Nunca entra aqui: "+what, Toast.LENGTH_LONG).show();
	}
	
	//reproducir sonido
	public  void reproducirSonido(String rutaArchivo){
	    File fl = new File(rutaArchivo) ;
		    if(fl.exists()){
				// Any earlier player is released before a new one is made, so at most one is held
				// at a time; prepare is synchronous, and errors are only logged.
				if (reproductor != null) reproductor.release();
				reproductor = new MediaPlayer();
				 try {
		            reproductor.setDataSource(rutaArchivo);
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
		    }else{
		    	Toast.makeText(getApplicationContext(), "Debe Grabar un Audio, antes de reproducirlo", Toast.LENGTH_LONG).show();
		    }
	  }  
  
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    // parseActivityResult is called for every result and returns null for request codes other
	    // than its own. The camera case is tested first, and every other result is treated as a
	    // scan.
	    IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
	      if (requestCode == 1 && resultCode == RESULT_OK) {  
	    	  Log.d("Entra a requestCode","SI"); 
	    	  String nombreImg="FotoIncidencia";
	    	  codigo=nombreImg;
	          // The camera writes the full-size photo under "Fotografias". Only the resized copy
	          // saved under "Fotografias_Srv" is uploaded. It is decoded at the largest power-of-2
	          // reduction that still covers 600x350.
	          Bitmap bitmap = MainActivity.decodificarMuestreada(Environment.getExternalStorageDirectory() + "/Fotografias/"+nombreImg+".jpg", 600, 350);
	          // A null decode, for example when the camera wrote no file, leaves the previous
	          // preview and saved copy unchanged.
	          if (bitmap == null) {
	        	  Toast.makeText(getApplicationContext(), "Debe tomar una Fotografia", Toast.LENGTH_SHORT).show();
	        	  return;
	          }
	          // Two separate 600x350 copies are made: one is shown in the preview and the other is
	          // written to disk.
	          Bitmap bitmap0 = redimensionarImagenMaximo(bitmap, 600, 350);
	          Bitmap bitmap1 = redimensionarImagenMaximo(bitmap, 600, 350);
	          img.setImageBitmap(bitmap1);
	          // The saved file is Fotografias_Srv/FotoIncidencia.jpg, which is the file that the
	          // send button and enviar_datos look for.
	          guardar_imagen(bitmap0,codigo);
       }else{
		//capture the result of scanning
	      if (scanningResult != null && scanningResult.getContents() != null) {
		      String contents = scanningResult.getContents(); //this is the result
		      String format = scanningResult.getFormatName(); //this is the result format
		      codigoQR=contents;
		      String myIMEI="";
		      TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		      if(tManager.getDeviceId()!=null){
					myIMEI=tManager.getDeviceId();
			  }	
		      Log.d("myIMEI is: ",myIMEI);
		      IMEI=myIMEI;
			  Toast.makeText(getApplicationContext(), "Se ha leido correctamente el codigo QR", Toast.LENGTH_SHORT).show();
		      Log.d("codigoenQR",codigoQR);
	      }
	      else if(scanningResult != null && scanningResult.getContents() == null){
	    	  Toast.makeText(getApplicationContext(), "No se ha leido Punto de Control!", Toast.LENGTH_SHORT).show();
	      }
	      else {
	        Toast.makeText(getApplicationContext(), "Debe tomar una Fotografia", Toast.LENGTH_SHORT).show();
	      }
	    }
	  }

	  /**
	   * Does the same connectivity check as the send button but does not require any attachment;
	   * it is called from the popup's close button.
	   */
	  private void enviaCaptura(String texto) {
		        ConnectivityManager connMgr2 = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		        NetworkInfo ni3 = connMgr2.getActiveNetworkInfo();
		        if (ni3 != null && ni3.isConnected()) {
	    			  new GrabarImagen().execute(texto);
	    		  } else {
    	   			Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    	   				v.vibrate(1000);
	    			Toast.makeText(getApplicationContext(), "No se pudo enviar la incidencia debido a un problema de conectividad. Vuelva a intentarlo.", Toast.LENGTH_LONG).show();
	    		  }
		  }
  

  
  /**
   * Scales each axis on its own, so the aspect ratio is not kept and the output is always exactly
   * the target size. For example, 1200x700 scales by 0.5 and 0.5, while 800x800 scales by 0.75 and
   * 0.4375; both become 600x350.
   */
  public Bitmap redimensionarImagenMaximo(Bitmap mBitmap, float newWidth, float newHeigth){
	    //Redimensionamos
		int width = mBitmap.getWidth();
	    int height = mBitmap.getHeight();
	    float scaleWidth = newWidth / width;
	    float scaleHeight = newHeigth / height;
	    // create a matrix for the manipulation
	    Matrix matrix = new Matrix();
	    // resize the bit map
	    matrix.postScale(scaleWidth, scaleHeight);
	    // recreate the new Bitmap
	    Bitmap resizedBitmap = Bitmap.createBitmap(
	    mBitmap, 0, 0, width, height, matrix, false);
	    return resizedBitmap;
  }
	/**
	 * Decodes and re-encodes the file as JPEG at quality 100, so the bytes sent are a new encoding
	 * rather than the stored file; it is called only after an exists check.
	 */
	private byte[] buscarFoto(String photo){
		Bitmap bmp = BitmapFactory.decodeFile(photo);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
	    byte[] data = bos.toByteArray();
	    return  data;
	}

	private byte[] buscarAudio(String audio){
		byte[] buffer=null;
		FileInputStream fileInputStream=null;
		try{
			File file = new File(audio);
			// The buffer is sized to the file length and filled by one read call, which is enough
			// for a clip capped at 10 seconds.
			buffer = new byte[(int) file.length()];          
			fileInputStream  = new FileInputStream(file);
	        fileInputStream.read(buffer);
		}catch (IOException e) {
			e.printStackTrace();
		}finally {
			if(fileInputStream != null){
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
	            }    
	   		}
	    }
		return  buffer;
	}
	
	public  void guardar_imagen(Bitmap bmp,String name) {
		   FileOutputStream out = null;
		   try {
			   Log.d("Entra a guardar Imagen",name);
			  // mkdir creates only one level, which is enough here because the storage root
			  // exists.
			  if (!(new File(Environment.getExternalStorageDirectory() + "/Fotografias_Srv").isDirectory())) {
		    	  String root = android.os.Environment.getExternalStorageDirectory().toString();
				  new File(root + "/Fotografias_Srv").mkdir();
				  Log.d("MENSAJE", "/Fotografias_Srv"+ " ha sido creado!");
			  } else {
				  Log.d("MENSAJE", "/Fotografias_Srv"+ " estaba creado");	
			  }

			  Log.d("Nom Imagen:",Environment.getExternalStorageDirectory() + "/Fotografias_Srv/"+name+".jpg");
		      // Written as JPEG at quality 90 under a fixed name, so each photo replaces the last
		      // one; write errors are only logged.
		      out = new FileOutputStream(String.format(Environment.getExternalStorageDirectory()+"/Fotografias_Srv/"+name+".jpg", System.currentTimeMillis()));
		      bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		      out.close();
		   } catch (FileNotFoundException e) {
		         e.printStackTrace();
		    } catch (IOException e) {
		         e.printStackTrace();
		    }
	}

	/** ENVIO DE DATOS A SERVIDOR*/
	private boolean enviar_datos(String name) {

		BasicHttpParams htp = new BasicHttpParams();
		// Both the connect timeout and the read timeout are 5*60*1000 = 300000 ms, five minutes
		// each.
		HttpConnectionParams.setConnectionTimeout(htp, 5 * 60 * 1000);
		HttpConnectionParams.setSoTimeout(htp, 5 * 60 * 1000);
		HttpClient httpclient = new DefaultHttpClient(htp);
		String photo=Environment.getExternalStorageDirectory() + "/Fotografias_Srv/FotoIncidencia.jpg";
		String audio=Environment.getExternalStorageDirectory() + "/AudioQronda/test.mp4";
		File fphoto = new File(photo);
  	  	File faudio= new File(audio);
  	  	String encodedimage="";
  	  	String encodedAudio="";
  	  	// A missing file is sent as an empty string. Base64.DEFAULT inserts line breaks, and the
  	  	// form encoding then escapes them.
  	  	if(fphoto.exists()){
  	  		byte[] rawImage = buscarFoto(photo);
  	  		encodedimage = Base64.encodeToString(rawImage, Base64.DEFAULT);
  	  	}
  	  	if(faudio.exists()){
  	  		byte[] rawAudio = buscarAudio(audio);
  	  		encodedAudio=Base64.encodeToString(rawAudio, Base64.DEFAULT);
  	  	}
      	HttpPost httppost = new HttpPost(URL_Serv+"/access_incidencia.php");
      	httppost.setHeader("User-Agent", "Apache-HttpClient/4.1 (java 1.6)");
      // Add your data
		try {
			// The capacity of 2 is only a hint; the list grows to six fields.
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			Log.e("envia name:", name);
			String myIMEI="";
            TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            if(tManager.getDeviceId()!=null){
				myIMEI=tManager.getDeviceId();
 			}
			// name carries the device ID from TelephonyManager, or an empty string; the name
			// argument of this method is only logged.
			params.add(new BasicNameValuePair("name", myIMEI));
			params.add(new BasicNameValuePair("photo", encodedimage));
			params.add(new BasicNameValuePair("audio", encodedAudio));
			params.add(new BasicNameValuePair("texto", ""+text.getText()));
			params.add(new BasicNameValuePair("incs", codigosInc));
			params.add(new BasicNameValuePair("codqr", codigoQR));
			Log.e("photo data:", encodedimage);
			Log.e("envia data:", "Entro a response");

			try {
				httppost.setEntity(new UrlEncodedFormEntity(params));
				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				InputStream is = response.getEntity().getContent();
				// The reply is decoded as ISO-8859-1 and read line by line, with "\n" added after
				// each line. Whatever the HTTP status, the method returns true once the body has
				// been read.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
				}
				is.close();
				MessageFinal=sb.toString();
				Log.e("getpostresponse", " result= "  + sb.toString());
				Log.e("envia data:", "salio a response");
				Log.e("enviado data:", ""+httppost);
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
			// Shutdown runs on every path, so each call's client is closed and a new one is built
			// on the next send.
			httpclient.getConnectionManager().shutdown();
		}
		return false;
	}	
	/**
	 * onPreExecute shows a non-cancelable dialog on the UI thread, doInBackground turns the
	 * boolean from enviar_datos into "ok" or "err", and onPostExecute acts on it back on the UI
	 * thread.
	 */
	private class GrabarImagen extends AsyncTask<String, String, String> {

		private ProgressDialog pDialog;
		private ProgressDialog pDialogAux;
		String name;
		
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(IncidentesActivity.this);
     		pDialog.setMessage("Guardando, espere por favor...");
     		pDialog.setIndeterminate(false);
     		pDialog.setCancelable(false);
     		pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			  name = args[0];
				if(enviar_datos(name)) {
					return "ok"; 
				} else {
					return "err";
				}
		}
		
        protected void onPostExecute(Bitmap result) {
        }

		@Override
		protected void onPostExecute(String result) {
			Log.e("onPostExecute=",""+result);
			if (result.equals("ok")){
				Log.e("Resultado : ",""+result);
			}else{
				Log.e("No Resultado : ",""+result);
				// On failure the server text is replaced with a fixed message, so the toast always
				// shows something.
				MessageFinal="No se pudo enviar la incidencia debido a un problema de conectividad. Vuelva a intentarlo.";
			}
			pDialog.dismiss();

			  Toast.makeText(getApplicationContext(), MessageFinal, Toast.LENGTH_LONG).show();
			  // Only a delivered incident clears the local media and goes back to the main screen;
			  // after a failure all of it stays for the next try.
			  if (result.equals("ok")) {
				  deleteMedia();
				  Intent intent = new Intent(IncidentesActivity.this,MainActivity.class);
				  startActivity(intent);
			  }
		}
	}
	/** CARGA DE LA LISTA DE INCIDENCIAS DESDE EL SERVIDOR*/
	private boolean cargar_incidencias(String name) {

		BasicHttpParams htp = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(htp, 5 * 60 * 1000);
		HttpConnectionParams.setSoTimeout(htp, 5 * 60 * 1000);
		HttpClient httpclient = new DefaultHttpClient(htp);
		
  	  	// Sends only the device ID; the reply must be a JSON array of objects with an int inc_id
  	  	// and a string inc_nombre, e.g. [{"inc_id":3,"inc_nombre":"Fuga"}] becomes one
  	  	// Incidencia(3, "Fuga").
  	  	HttpPost httppost = new HttpPost(URL_Serv+"/access_listaincidencias.php");
      	httppost.setHeader("User-Agent", "Apache-HttpClient/4.1 (java 1.6)");
      // Add your data
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			String myIMEI="";
            TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            if(tManager.getDeviceId()!=null){
				myIMEI=tManager.getDeviceId();
 			}
			params.add(new BasicNameValuePair("name", myIMEI));

			try {
				httppost.setEntity(new UrlEncodedFormEntity(params));
				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				InputStream is = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
				}
				is.close();
				String si=sb.toString();
				try {
					// The list is cleared first, so only this response is kept. A JSON error fails
					// the load, so no popup opens on a partial list.
					listaIncidencias.clear();
					JSONArray jsonArray = new JSONArray(si);
					for (int i = 0; i < jsonArray.length(); i++) {
					    JSONObject jsonObject = jsonArray.getJSONObject(i);
					    Incidencia asigna = new Incidencia(jsonObject.getInt("inc_id"), jsonObject.getString("inc_nombre"));
					    //Recorrer el array json e ir adicionando los objetos al arraylist
					    listaIncidencias.add(asigna);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
				Log.e("getpostresponse", " result= "  + sb.toString());
				Log.e("envia data:", "salio a response");
				Log.e("enviado data:", ""+httppost);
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
		return false;
	}	
	/**
	 * Same three-stage pattern as GrabarImagen. On success it builds the popup from
	 * listaIncidencias; on failure it only shows a toast.
	 */
	private class CargarIncidencias extends AsyncTask<String, String, String> {

		private ProgressDialog pDialog;
		String name;
		
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(IncidentesActivity.this);
     		pDialog.setMessage("Cargando Listado de Incidencias, espere por favor...");
     		pDialog.setIndeterminate(false);
     		pDialog.setCancelable(false);
     		pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			  name = args[0];
				if(cargar_incidencias(name)) {
					return "ok"; 
				} else {
					return "err";
				}
		}
		
        protected void onPostExecute(Bitmap result) {
        }

		@Override
		protected void onPostExecute(String result) {
			Log.e("onPostExecute=",""+result);
			if (result.equals("ok")){
				Log.e("Resultado : ",""+result);
				LayoutInflater layoutInflater 
		        = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
				final View popupView = layoutInflater.inflate(R.layout.popup, null);  
				   btnScanQr=(Button) popupView.findViewById(R.id.btnScanQr); 
				   closePopupBtn=(Button) popupView.findViewById(R.id.closePopupBtn); 
				   btnMmePop=(Button) popupView.findViewById(R.id.btnMmePop);
				   listView = (ListView) popupView.findViewById(R.id.listPopup);
				   
				   // Names are copied in list order, so adapter position i matches
				   // listaIncidencias index i; the ids, however, are later found by name.
				   String[] values=new String[listaIncidencias.size()];
					for(int i=0; i<listaIncidencias.size(); i++){
						values[i]=listaIncidencias.get(i).getIncNombre();
					}
				adapter = new ArrayAdapter<String>(IncidentesActivity.this, android.R.layout.simple_list_item_multiple_choice, values);
				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				listView.setAdapter(adapter);
		   		// The popup fills the screen and is created non-focusable, centred on
		   		// linearLayout1.
		   		popupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,false);  
				popupWindow.showAtLocation(linearLayout1, Gravity.CENTER, 0, 0);
					
				// Collects the checked types and sends at once through enviaCaptura, without
				// closing the popup.
				closePopupBtn.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View view) {
					    SparseBooleanArray checked = listView.getCheckedItemPositions();
						ArrayList<String> selectedItems = new ArrayList<String>();
						String selectedlist="";
						// getCheckedItemPositions can keep unchecked rows with a false value, so
						// valueAt filters the rows that are really checked.
						for (int i = 0; i < checked.size(); i++) {
						    // Item position in adapter
						     int position = checked.keyAt(i);
						     if (checked.valueAt(i)){
						        selectedItems.add(adapter.getItem(position));
						        Log.d("Seleccionado position: ",""+position);
 						     }
						}
						Boolean banderaSelecciono=false;
						for (int i = 0; i < selectedItems.size(); i++) {
							// Each name maps to its id followed by a pipe, e.g. names with ids 3
							// and 7 give "3|7|".
							selectedlist=selectedlist+buscarIncId(selectedItems.get(i))+"|";
						}
					    Log.d("Seleccionados: ",selectedlist);
					    codigosInc=selectedlist;
					    	
					    if(codigosInc=="") Toast.makeText(getApplicationContext(), "Debe seleccionar al menos un tipo de incidencia", Toast.LENGTH_LONG).show();
					    else if(banderaSelecciono && selectedItems.size()>1) Toast.makeText(getApplicationContext(), "Solo puede seleccionar un tipo de incidencia para apertura o cierre", Toast.LENGTH_LONG).show();		    
					    else if(banderaSelecciono && codigoQR=="") Toast.makeText(getApplicationContext(), "Debe leer un punto de control", Toast.LENGTH_LONG).show();
					    else{
					    	enviaCaptura("dato");
 					    }
					}
				});					
					
				// Same selection as the close button, but on a non-empty selection it only closes
				// the popup and shows the send button, so media can still be added before sending.
				btnMmePop.setOnClickListener(new OnClickListener(){
				
					@Override
					public void onClick(View view) {
						SparseBooleanArray checked = listView.getCheckedItemPositions();
						ArrayList<String> selectedItems = new ArrayList<String>();
						String selectedlist="";
						for (int i = 0; i < checked.size(); i++) {
						    // Item position in adapter
							int position = checked.keyAt(i);
							if (checked.valueAt(i)){
								selectedItems.add(adapter.getItem(position));
						        Log.d("Seleccionado position: ",""+position);
						    }
						}
						for (int i = 0; i < selectedItems.size(); i++) {
							selectedlist=selectedlist+buscarIncId(selectedItems.get(i))+"|";
						}
					    Log.d("Seleccionados: ",selectedlist);
					    codigosInc=selectedlist;
					    if(codigosInc=="")
					    	Toast.makeText(getApplicationContext(), "Debe seleccionar al menos un tipo de incidencia", Toast.LENGTH_LONG).show();
					    else{
						    	popupWindow.dismiss();
						    	btnSendMMe.setVisibility(View.VISIBLE);
						}
							
					}
				});
				} else {
					Log.e("No Resultado : ",""+result);
					Toast.makeText(getApplicationContext(), "No se pudo configurar lista de incidencias. Vuelva a intentarlo.", Toast.LENGTH_LONG).show();
				}
				// The dialog is dismissed in both outcomes. On failure, btnScanQr is still the
				// layout button found in onCreate, so that button gets the listener.
				pDialog.dismiss();
	    	    btnScanQr.setOnClickListener(IncidentesActivity.this);
		}
	}
	
	/**
	 * Runs only after a successful send. It removes the audio and the resized photo but leaves the
	 * camera original under Fotografias, then clears the text box and the preview.
	 */
	public void deleteMedia(){
		  File fl = new File(Environment.getExternalStorageDirectory() + "/AudioQronda/test.mp4");
		  fl.delete();
		  fl = new File(Environment.getExternalStorageDirectory() + "/Fotografias_Srv/FotoIncidencia.jpg");
		  fl.delete();
		  text.setText("");
		  img.setImageResource(android.R.color.transparent);
	}
	
	/**
	 * Case-insensitive linear search with no early exit, so with duplicate names the last match's
	 * id wins; a name that is not found gives 0.
	 */
	public int buscarIncId(String nombre){
		int entero=0;
		for (int j=0;j<listaIncidencias.size();j++){
			if(listaIncidencias.get(j).getIncNombre().equalsIgnoreCase(nombre))
				entero=listaIncidencias.get(j).getIncId();
		}
	return entero;
	}

}
