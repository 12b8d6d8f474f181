/*
 * Scans a checkpoint QR code, photographs the point, and uploads the photo; a separate button
 * sends an SOS. A scan first checks that the code works as a file name inside both photo folders,
 * then opens the camera. The camera writes to Fotografias/<codigo>.jpg. onActivityResult
 * downscales that photo to 600x350, saves it under Fotografias_Srv and posts it through
 * GrabarImagen, encoded as base64 together with the code, device ID and mark type. codigo, IMEI
 * and tipoMarcacion carry state from the scan callback to the photo callback. MessageFinal carries
 * the server reply from the worker thread to the toast.
 */
package com.torlavia.barcode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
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

public class MainActivity extends Activity implements OnClickListener {
	//button to initiate scan, imageview and textviews to display info 
	private Button scanBtn,btnSos,btnMme,btnInc,bt_hacerfoto, scanBtnA, scanBtnC;
	private ImageView img;
	private TextView formatTxt, contentTxt;
	private Bitmap bitmapImage;
	/**
	 * Scanned checkpoint code, used as the photo file name in both folders. It changes only after
	 * a scan passes the folder check and is read again when the camera returns. Until then a photo
	 * result looks for "fotito".
	 */
	private String codigo = "fotito";
	/**
	 * Base for both POST endpoints; enviar_sos and enviar_datos each append their own script path.
	 */
	private String URL_Serv="https://server.example/apps/patrol";
	/**
	 * Body of the last server reply, or the error text set in onPostExecute. It is written on the
	 * worker thread and read through getMessageFinal for the toast.
	 */
	private String MessageFinal="";
	/**
	 * Device ID captured at scan time; enviar_datos appends it after "|" to the code in the name
	 * field.
	 */
	private String IMEI="";
	/**
	 * Mark type 1, 2 or 3 according to which scan button was pressed, sent as typePoint. It stays
	 * 0 until a scan button is pressed.
	 */
	private int tipoMarcacion=0;
    public String getMessageFinal() {
		return MessageFinal;
	}
	/**
	 * Shared by the incident and MmeActivity buttons; each click replaces it with a new dialog.
	 */
	ProgressDialog pDialog;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_bonito);

		scanBtn = (Button)findViewById(R.id.scan_button);
		scanBtnA = (Button)findViewById(R.id.scan_buttonA);
		scanBtnC = (Button)findViewById(R.id.scan_buttonC);
		btnSos = (Button)findViewById(R.id.button_sos);
		btnMme = (Button)findViewById(R.id.buttonMME);
		btnInc = (Button)findViewById(R.id.buttonInc);
		img = (ImageView)findViewById(R.id.imageView1);
		contentTxt = (TextView)findViewById(R.id.scan_content);
		// The three scan buttons share this activity's onClick, which tells them apart by view id.
		scanBtn.setOnClickListener(this);
		scanBtnA.setOnClickListener(this);
		scanBtnC.setOnClickListener(this);
		
		// SOS has its own listener and skips the scan and photo flow entirely.
		btnSos.setOnClickListener(new OnClickListener() {
	          @Override
	          public void onClick(View v) {
	        	  enviaSOS();  
	          }

	      });

		btnInc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown on the UI thread. The next screen is started from a worker
				// thread, and the dismiss is posted back with runOnUiThread because dialogs may
				// only be touched on the UI thread.
				pDialog = new ProgressDialog(MainActivity.this);
				pDialog.setMessage("Iniciando....");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
				// Blocks the UI thread for 20 ms before the worker starts.
				SystemClock.sleep(20);
				new Thread(new Runnable() {
					public void run() {
						// inicia el siguiente Activity
						Intent i = new Intent(MainActivity.this, IncidentesActivity.class);
						startActivity(i);
						// close this progress dialog
						runOnUiThread(new Runnable() {
							public void run() {
								pDialog.dismiss();
							}
						});
					}
				}).start();

			}
		});

		// Same sequence as the incident button, but it starts MmeActivity.
		btnMme.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pDialog = new ProgressDialog(MainActivity.this);
				pDialog.setMessage("Iniciando....");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
				SystemClock.sleep(20);
				new Thread(new Runnable() {
					public void run() {
						// inicia el siguiente Activity
						Intent i = new Intent(MainActivity.this, MmeActivity.class);
						startActivity(i);
						// close this progress dialog
						runOnUiThread(new Runnable() {
							public void run() {
								pDialog.dismiss();
							}
						});
					}
				}).start();

			}
		});

	}
	
	/**
	 * Sends the device ID as the SOS payload, or an empty string when the telephony service
	 * returns null. Without an active, connected network it does not start GrabarSOS; it vibrates
	 * for 1000 ms and shows a toast instead.
	 */
	public void enviaSOS(){
		TelephonyManager mngr1 = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String valor="";
		if( mngr1.getDeviceId()!= null)
	        valor = mngr1.getDeviceId();
	    else
	    	valor = "";
	    ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			// fetch data
			new GrabarSOS().execute(valor);
		}else{
			Vibrator vibrator = (Vibrator) getSystemService( Context.VIBRATOR_SERVICE );
			vibrator.vibrate( 1000 );

			Toast.makeText(getApplicationContext(),"No se pudo enviar SOS debido a un problema de conectividad. Vuelva a intentarlo.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Each button records its mark type before starting the scan, so tipoMarcacion already holds
	 * the type when the result reaches onActivityResult.
	 */
	@Override
	public void onClick(View v){
		if(v.getId()==R.id.scan_button){
			tipoMarcacion=1;
		//respond to clicks
			IntentIntegrator scanIntegrator = new IntentIntegrator(this);
			scanIntegrator.initiateScan();
		}

		if(v.getId()==R.id.scan_buttonA){
			tipoMarcacion=2;
			IntentIntegrator scanIntegrator = new IntentIntegrator(this);
			scanIntegrator.initiateScan();
		}
		if(v.getId()==R.id.scan_buttonC){
			tipoMarcacion=3;
			IntentIntegrator scanIntegrator = new IntentIntegrator(this);
			scanIntegrator.initiateScan();
		}
	}

	/**
	 * Asks the camera app to write the full-size photo to Fotografias/<codigo>.jpg on external
	 * storage, using request code 1. onActivityResult finds the file again through the same
	 * codigo, so codigo must not change while the camera is open.
	 */
	public void captureImage(){
		Intent cInt = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		File imagesFolder = new File(Environment.getExternalStorageDirectory(), "Fotografias");
		imagesFolder.mkdirs();
		Log.d("codigoCapture", codigo);
		Uri capturedImage = Uri.fromFile(new File(imagesFolder, codigo+".jpg"));
		cInt.putExtra(MediaStore.EXTRA_OUTPUT, capturedImage);
		startActivityForResult(cInt, 1);
	}

	//respond to activity result
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Parsed before any branch. The scanner library returns null for request codes that are
        // not its own, so a camera result (request code 1) gives null here.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        System.out.print(scanningResult);
		// A finished photo: decode the file at the largest power-of-2 reduction that still covers
		// 600x350, make two 600x350 copies, show one and save the other to Fotografias_Srv under
		// the same code, then upload the saved file.
		// enviaCaptura gets the name with ".jpg" because buscarFoto adds no extension.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Log.d("codigoenFoto", codigo);

			String mainpath = Environment.getExternalStorageDirectory() + "/Fotografias/"+codigo+".jpg";
			// null if the file is missing or cannot be decoded; nothing is marked then.
			Bitmap bM = decodificarMuestreada(mainpath, 600, 350);
			if (bM == null) {
				Toast.makeText(getApplicationContext(), "Debe tomar una fotografia del punto de control", Toast.LENGTH_SHORT).show();
				return;
			}
			// nuevaImagen is the copy that is saved and uploaded; sinwatermark is only displayed.
			Bitmap nuevaImagen = redimensionarImagenMaximo(bM, 600, 350); //nuevaImagen redimensionada
			Bitmap sinwatermark= redimensionarImagenMaximo(bM, 600, 350);
			img.setImageBitmap(sinwatermark);
			// Uploads only after the save succeeds, because enviar_datos reads the saved file back
			// from Fotografias_Srv.
			if (guardar_imagen(nuevaImagen,codigo))
				enviaCaptura(codigo+".jpg");
			else
				Toast.makeText(getApplicationContext(), "No se pudo guardar la fotografia del punto de control. Vuelva a intentarlo.", Toast.LENGTH_LONG).show();


		} else {
			// A scan that returned text: contents are non-null only when the scanner read a code.
			if (scanningResult != null && scanningResult.getContents() != null) {
				String scanContent = scanningResult.getContents();
				String scanFormat = scanningResult.getFormatName();
				File dirFotos = new File(Environment.getExternalStorageDirectory(), "Fotografias");
				File dirSrv = new File(Environment.getExternalStorageDirectory(), "Fotografias_Srv");
				// Rejects any code that would resolve outside either folder when used as a file
				// name; codigo keeps its old value then. For example, "../x" in Fotografias
				// becomes x.jpg in the storage root and fails the prefix test in estaDentro.
				if (!estaDentro(dirFotos, new File(dirFotos, scanContent + ".jpg"))
						|| !estaDentro(dirSrv, new File(dirSrv, scanContent + ".jpg"))) {
					Toast.makeText(getApplicationContext(), "No se ha leido Punto de Control!", Toast.LENGTH_SHORT).show();
					return;
				}
				// codigo and IMEI are set before captureImage runs, so the photo path and the
				// later upload use this scan.
				codigo = scanContent;
				String myIMEI = "";
				TelephonyManager mngr1 = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				if (mngr1.getDeviceId() != null) myIMEI = mngr1.getDeviceId();
				Log.d("myIMEI is: ", myIMEI);
				IMEI = myIMEI;
				Toast.makeText(getApplicationContext(), "Se ha leido correctamente el codigo QR", Toast.LENGTH_SHORT).show();
				// The camera's answer comes back with request code 1 and takes the first branch.
				captureImage();

				Log.d("codigoenQR", codigo);

		    }else{
		    	// a null scan result means the camera returned without a photo
		    	if (scanningResult != null && scanningResult.getContents() == null) {
					Toast.makeText(getApplicationContext(), "No se ha leido Punto de Control!", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "Debe tomar una fotografia del punto de control", Toast.LENGTH_SHORT).show();
				}

			}

		}

	}
    /**
     * Uploads Fotografias_Srv/<nfoto> through GrabarImagen only when a network is connected;
     * otherwise it vibrates for 1000 ms and shows a toast. nfoto must already include ".jpg".
     */
    private void enviaCaptura( String nfoto){
        ConnectivityManager connMgr = (ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Si estama online
		if (networkInfo != null && networkInfo.isConnected()) {
			new GrabarImagen().execute(nfoto);

		}else{
			Vibrator vibrator = (Vibrator) getSystemService( Context.VIBRATOR_SERVICE );
			vibrator.vibrate( 1000 );

			Toast.makeText(getApplicationContext(),"No se pudo enviar la marcacion debido a un problema de conectividad. Vuelva a intentarlo.", Toast.LENGTH_LONG).show();
		}
    }
	//funcion que redimensiona la imagen procesada
	public Bitmap redimensionarImagenMaximo(final Bitmap mBitmap, float newWidth, float newHeigth){
		//Redimensionamos
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		// Each axis is scaled on its own, so the result is always newWidth x newHeigth and the
		// aspect ratio is not kept. A 1200x1000 bitmap gets factors 0.5 and 0.35 and becomes a
		// stretched 600x350.
		float scaleWidht = newWidth / width;
		float scaleHeight = newHeigth / height;
			//Creamos una matriz para la manipulación de la imagen
		Matrix matrix = new Matrix();
		//Resize needed
		matrix.postScale(scaleWidht, scaleHeight);
		//Recreamos la imagen con el cambio de tamaño
		return Bitmap.createBitmap(mBitmap, 0, 0, width, height, matrix,false);
	}


	/**
	 * Decodes the photo at ruta at the largest power-of-2 reduction that still covers
	 * ancho x alto, so a camera-size photo never fills the heap. Null when the file is missing or
	 * cannot be decoded. The incident and message screens use it too.
	 */
	static Bitmap decodificarMuestreada(String ruta, int ancho, int alto) {
		// The first pass reads only the dimensions; the second pass decodes the pixels with the
		// sample size worked out from them.
		BitmapFactory.Options opciones = new BitmapFactory.Options();
		opciones.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(ruta, opciones);
		// Example: a 2592x1944 photo with target 600x350 gives min(2592/600, 1944/350) = min(4, 5)
		// = 4, so it decodes at 648x486, which still covers the target. Quotients below 1,
		// including a failed bounds read, are clamped to 1.
		opciones.inSampleSize = Math.max(1, Math.min(opciones.outWidth / ancho, opciones.outHeight / alto));
		opciones.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(ruta, opciones);
	}

    /**
     * True only when archivo's canonical path lies strictly below base's. Canonicalizing resolves
     * ".." and symbolic links. The added separator stops a sibling such as Fotografias_Srv from
     * passing as inside Fotografias. An IOException counts as outside.
     */
    private boolean estaDentro(File base, File archivo) {
        try {
            String rutaBase = base.getCanonicalPath();
            String rutaArchivo = archivo.getCanonicalPath();
            return rutaArchivo.startsWith(rutaBase + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Decodes Fotografias_Srv/<codigo>, where codigo already ends in ".jpg", and re-encodes it as
     * JPEG at quality 100 to get the upload bytes.
     */
    private byte[] buscarFoto(String codigo){
        byte[] bResult;
        Bitmap perfil;
        String m_Dir = Environment.getExternalStorageDirectory() + "/Fotografias_Srv/";
        String mainpath2 = m_Dir + codigo;
        perfil = BitmapFactory.decodeFile(mainpath2);
        ByteArrayOutputStream baos=new  ByteArrayOutputStream();
        perfil.compress(Bitmap.CompressFormat.JPEG,100, baos);
        bResult=baos.toByteArray();
        return bResult;
    } 
	
	
	/**
     * Guardar imagen en nuestro dispositivo con un nombre concreto. False when nothing was saved.
     */
    public boolean guardar_imagen(Bitmap perfil, String nombre_imagen) {
        try {
            try {
                // Creates Fotografias_Srv with mkdir the first time, then reuses it.
                boolean isFDirectoryCreated = new File(
                        Environment.getExternalStorageDirectory()
                                + "/Fotografias_Srv").isDirectory();
                if (!isFDirectoryCreated) {
                    File file = new File(Environment
                            .getExternalStorageDirectory().toString()
                            + "/Fotografias_Srv");
                    file.mkdir();
                    Log.d("MENSAJE", "/Fotografias_Srv" + " ha sido creado!");
                } else {
                    Log.d("MENSAJE", "/Fotografias_Srv" + " estaba creado");
                }
                
                
        		Log.d("Nom Imagen:", Environment.getExternalStorageDirectory()
        				+ "/Fotografias_Srv/" + nombre_imagen + ".jpg");

                // The name is checked again here, so a call with a name that escapes
                // Fotografias_Srv returns false before any file is opened.
                if (!estaDentro(new File(Environment.getExternalStorageDirectory(), "Fotografias_Srv"),
                        new File(Environment.getExternalStorageDirectory()
                                + "/Fotografias_Srv/" + nombre_imagen + ".jpg"))) {
                    Log.d("MENSAJE", "Nombre de imagen no valido");
                    return false;
                }
        		
                // A "%" in the scanned code is doubled, so the format keeps the name as scanned.
                FileOutputStream out = new FileOutputStream(String.format(
                        Environment.getExternalStorageDirectory()
                                + "/Fotografias_Srv/" + nombre_imagen.replace("%", "%%") + ".jpg",
                        System.currentTimeMillis()));
                // Saved as JPEG at quality 90; buscarFoto later decodes the file and encodes it
                // again at quality 100.
                perfil.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                // True only after the stream closes without error. Open, write or close failures
                // land in the catches below and fall through to false.
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {

        }
        return false;
    }
    
    
    /**
     * Blocking POST of the device ID, as form field "name", to access_sos.php; it runs on
     * GrabarSOS's worker thread. Connect and read timeouts are 300000 ms each, i.e. five minutes.
     * On success the whole reply body goes to MessageFinal and it returns true. On a caught
     * failure it returns false and MessageFinal keeps its earlier value until onPostExecute
     * replaces it.
     */
    private boolean enviar_sos(String cod){
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 300000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 300000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        HttpClient httpclient= new DefaultHttpClient(httpParameters);
        HttpPost httppost = new HttpPost(URL_Serv+"/access_sos.php");
        httppost.setHeader("User-Agent","Apache-HttpClient/4.1 (java 1.6)");
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            // Variables a serparar
            Log.e("envia imei:", cod);
            nameValuePairs.add(new BasicNameValuePair("name",cod));
            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                // The reply is decoded as ISO-8859-1 through an 8-character buffer.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line;
                // A newline is added after every line, so a one-line reply "OK" becomes "OK\n" in
                // MessageFinal.
                while ((line = reader.readLine()) != null) {sb.append(line + "\n");}
                is.close();
                MessageFinal=sb.toString();
                Log.e("getpostresponse"," result= "+sb.toString());
                Log.e("envia data:","salio a response");
                Log.e("enviado data:",""+httppost);
                return true;
            } catch (UnsupportedEncodingException enc) {
                Log.e("Error en Encodign :","Error en enconding");
                enc.printStackTrace();
            }
        } catch (ClientProtocolException cpe) {
            Log.e("envia data:","No Soporta ClientProtocol");
            cpe.printStackTrace();
        } catch (IOException ioe) {
            Log.e("envia data:","No Soporta IOException");
            ioe.printStackTrace();
        } finally {
            // Runs on both success and failure, releasing the connections of this one-off client.
            httpclient.getConnectionManager().shutdown();
        }
        return false;
    }


    /**
     * Same request shape and timeouts as enviar_sos, sent to access_pdo.php with three fields. For
     * example, cod "P7.jpg" with device ID "123" sends name "P7.jpg|123", the photo as base64 and
     * typePoint "1" for the first scan button.
     */
    private boolean enviar_datos(String cod){
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 300000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 300000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        HttpClient httpclient= new DefaultHttpClient(httpParameters);
        // The photo bytes are read before the request is built.
        byte[] fotoByte = buscarFoto(cod);
        HttpPost httppost = new HttpPost(URL_Serv+"/access_pdo.php");
        httppost.setHeader("User-Agent","Apache-HttpClient/4.1 (java 1.6)");
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            // Variables a serparar
            Log.e("envia name:",cod);
            // The device ID is the one stored at scan time, not read again here.
            nameValuePairs.add(new BasicNameValuePair("name",cod+"|"+IMEI));
            // Base64.DEFAULT inserts a line break every 76 characters; form encoding carries the
            // breaks along.
            String fotoread = Base64.encodeToString(fotoByte, Base64.DEFAULT);
            nameValuePairs.add(new BasicNameValuePair("photo", fotoread));
            // The int mark type is sent as its decimal string.
            nameValuePairs.add(new BasicNameValuePair("typePoint",tipoMarcacion+""));
            Log.e("photo data:",fotoread);
            Log.e("envia data:","Entro a response");
            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {sb.append(line + "\n");}
                is.close();
                MessageFinal=sb.toString();
                Log.e("getpostresponse"," result= "+sb.toString());
                Log.e("envia data:","salio a response");
                Log.e("enviado data:",""+httppost);
                return true;
            } catch (UnsupportedEncodingException enc) {
                Log.e("Error en Encodign :","Error en enconding");
                enc.printStackTrace();
            }
        } catch (ClientProtocolException cpe) {
            Log.e("envia data:","No Soporta ClientProtocol");
            cpe.printStackTrace();
        } catch (IOException ioe) {
            Log.e("envia data:","No Soporta IOException");
            ioe.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return false;
    }




	
	/**
	 * Runs enviar_sos off the UI thread behind a dialog that cannot be cancelled. The toast shows
	 * the server's reply, or that the SOS was not sent. AsyncTask makes the value written in
	 * doInBackground visible in onPostExecute.
	 */
	private class GrabarSOS extends AsyncTask<String, String, String> {
		String name;
		/**
		 * The task's own dialog, separate from the activity field it shadows.
		 */
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground. The dialog cannot be cancelled, so it
			// stays up until onPostExecute dismisses it.
			pDialog = new ProgressDialog(MainActivity.this);
			pDialog.setMessage("Enviando SOS, espere por favor...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... myCodigo) {
			// Only the first argument is used; enviaSOS passes exactly one.
			name = myCodigo[0];
			if (enviar_sos(name)) {
				return "ok";
			} else {
				return "err";
			}
		}
		@Override
		protected void onPostExecute(final String success) {
			Log.e("onPostExecute=", "" + success);
			// success is always "ok" or "err", the only two values doInBackground returns.
			if (success.equals("ok")) {
				Log.e("Resultado : ", "" + success);
			} else {
				Log.e("No Resultado : ", "" + success);
				// On failure the error text replaces MessageFinal, so the toast never shows an
				// earlier server reply.
				MessageFinal = "No se pudo enviar SOS debido a un problema de conectividad. Vuelva a intentarlo.";
			}
			pDialog.dismiss();
			String message = getMessageFinal();
			Toast.makeText(getApplicationContext(),message, Toast.LENGTH_LONG).show();

		}
		protected void onPostExecute(Bitmap result) {
		}
	}

	/**
	 * Same as GrabarSOS but for enviar_datos.
	 */
	private class GrabarImagen extends AsyncTask<String, String, String> {
		String name;
		private ProgressDialog pDialog;
		private ProgressDialog pDialogAux;
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(MainActivity.this);
			pDialog.setMessage("Guardando, espere por favor...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... myCodigo) {
			// nfoto from enviaCaptura, i.e. the code with ".jpg".
			name = myCodigo[0];
			if (enviar_datos(name)) {
				return "ok";
			} else {
				return "err";
			}
		}
		@Override
		protected void onPostExecute(final String success) {
			Log.e("onPostExecute=", "" + success);
			if (success.equals("ok")) {
				Log.e("Resultado : ", "" + success);
			} else {
				Log.e("No Resultado : ", "" + success);
				// Same override as in GrabarSOS, with the upload's own failure text.
				MessageFinal = "No se pudo enviar la marcacion debido a un problema de conectividad. Vuelva a intentarlo.";
			}
			// The dialog is dismissed before the toast is shown.
			pDialog.dismiss();
            String message = getMessageFinal();
            Toast.makeText(getApplicationContext(),message, Toast.LENGTH_LONG).show();

		}
		protected void onPostExecute(Bitmap result) {
		}
	}	
	



}
