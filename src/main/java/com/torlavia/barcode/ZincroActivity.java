/*
 * Lists the regular files in the Fotografias_Srv folder on external storage and shows each name up
 * to its first dot. A button tap uploads every listed file as a Base64 JPEG inside a form POST.
 * buscaCodigos fills the shared item list, and the click handler walks that list, starting one
 * GrabarImagen task per entry. Each task's background step calls enviar_datos, which gets its
 * bytes from buscarFoto. Upload results only reach the log, and each task's progress dialog is
 * dismissed when that task ends.
 */
package com.torlavia.barcode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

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

public class ZincroActivity extends Activity {
	private TextView texto;
	private Button save_buttonz;
	private ImageView img;
	private List<String> item;
	private String URL_Zinc = "https://sample-host.example/apps/patrol/access_pdo.php";// URL del servicio

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zincro);

		texto = (TextView) findViewById(R.id.txArchivos);
		save_buttonz = (Button) findViewById(R.id.save_buttonz);
		img = (ImageView) findViewById(R.id.imageView2);

		// This call must run before any click, because it creates the item list that the click
		// handler reads.
		texto.setText("CODIGO:" + Html.fromHtml("<br />") + buscaCodigos());

		save_buttonz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// one upload task per stored photo
				for (int i = 0; i < item.size(); i++) {
					new GrabarImagen().execute(item.get(i));
				}
			}
		});
	}

	/**
	 * Rebuilds item from scratch on every call. If listFiles returns null (for example, a missing
	 * folder), both the text and the list end up empty. Example: files A12.jpg and B7.png give the
	 * text "A12", "B7" on separate lines and item [A12.jpg, B7.png].
	 */
	private String buscaCodigos() {
		item = new ArrayList<String>();
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/Fotografias_Srv/");
		File[] files = f.listFiles();
		String strCodigo = "";
		if (files == null) {
			return strCodigo;
		}
		for (int i = 0; i < files.length; i++) {
			File inFile = files[i];
			if (!inFile.isDirectory()) {
				// Splitting on dots makes the first token the part of the name before the first
				// dot, so "A12.v2.jpg" shows as "A12".
				StringTokenizer st = new StringTokenizer(inFile.getName(), ".");
				strCodigo += st.nextToken() + Html.fromHtml("<br />");
				item.add(inFile.getName());
			}
		}
		return strCodigo;
	}

	/** Null when the file is not a decodable image. */
	private byte[] buscarFoto(String foto) {
		// The whole file is decoded into a bitmap and then re-encoded as JPEG at quality 100. The
		// bytes sent are therefore a fresh compression, even when the stored file is already a
		// JPEG or is a PNG.
		Bitmap bm = BitmapFactory.decodeFile(Environment
				.getExternalStorageDirectory() + "/Fotografias_Srv/" + foto);
		if (bm == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); // bm is the bitmap
															// object
		byte[] byteArrayImage = baos.toByteArray();
		return byteArrayImage;
	}

	/**
	 * Returns true only after the whole response body is read; a file that is no photo, protocol
	 * and I/O errors give false.
	 */
	private boolean enviar_datos(String nombre_foto) {

		byte[] photo = buscarFoto(nombre_foto);
		if (photo == null) {
			return false;
		}

		final HttpParams params = new BasicHttpParams();
		// Both the connect timeout and the read timeout are 300000 ms, which is five minutes each.
		HttpConnectionParams.setConnectionTimeout(params, 300000);
		HttpConnectionParams.setSoTimeout(params, 300000);

		final HttpClient client = new DefaultHttpClient(params);// instance of the
															// HttpClient interface

		final HttpPost post = new HttpPost(URL_Zinc);// instance of the
														// HttpPost class, it
														// contains URL
		post.setHeader("User-Agent", "Apache-HttpClient/4.1 (java 1.6)");// header
																			// information

		boolean res = false;
		try {

			List<NameValuePair> mData = new ArrayList<NameValuePair>(2);

			Log.e("envia name:", nombre_foto);
			mData.add(new BasicNameValuePair("name", nombre_foto));
			// Base64.DEFAULT wraps lines every 76 characters. The form encoding then
			// percent-escapes those newlines together with any + and / characters.
			String encodedImage = Base64.encodeToString(photo, Base64.DEFAULT);
			mData.add(new BasicNameValuePair("photo", encodedImage));
			Log.e("photo data:", encodedImage);

			{
				Log.e("envia data:", "Entro a response");

				try {

					// The two pairs become a body of the form name=...&photo=....
					post.setEntity(new UrlEncodedFormEntity(mData));

					HttpResponse response = client.execute(post);
					HttpEntity resEntity = response.getEntity();
					InputStream instream = resEntity.getContent();
					// The response body is read only so it can be logged; its content does not
					// affect the result.
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(instream, "iso-8859-1"), 8);

					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					instream.close();
					Log.e("getpostresponse", " result= " + sb.toString());

					Log.e("envia data:", "salio a response");

					Log.e("enviado data:", "" + post);
					// Any HTTP status counts as success here, because only a completed read of the
					// body is required.
					res = true;

				}

				catch (UnsupportedEncodingException e) {

					Log.e("Error en Encodign :", "Error en enconding");
					e.printStackTrace();
				}
			}

		} catch (ClientProtocolException e) {
			Log.e("envia data:", "No Soporta ClientProtocol");
			e.printStackTrace();

		} catch (IOException e) {
			Log.e("envia data:", "No Soporta IOException");
			e.printStackTrace();
		} finally {
			// Every call creates its own client, so shutting it down here releases that call's
			// connections on both success and failure.
			client.getConnectionManager().shutdown();
		}
		return res;
	}

	/**
	 * Takes one file name per execute call and turns the boolean from enviar_datos into "ok" or
	 * "err" for onPostExecute.
	 */
	private class GrabarImagen extends AsyncTask<String, String, String> {
		String name;
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(ZincroActivity.this);
			pDialog.setMessage("Guardando....");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			name = args[0];

			if (enviar_datos(name)) {
				return "ok";
			} else {
				return "err";
			}
		}

		@Override
		protected void onPostExecute(String result) {

			Log.e("onPostExecute=", "" + result);
			// Both branches only log; nothing in the UI changes apart from the dialog closing.
			if (result.equals("ok")) {

				Log.e("Resultado : ", "" + result);

			} else {
				Log.e("No Resultado : ", "" + result);
			}
			// dismiss the dialog once done
			pDialog.dismiss();
		}

		protected void onPostExecute(Bitmap photo) {

		}
	}
}
