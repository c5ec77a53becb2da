/*
 * Registration form whose field labels and required flags come from the application's getRegAP
 * map, read through the keys cd_carta, cognome, nome, cellulare and ds_email. The button checks
 * the fields in a fixed order and stops at the first failure, which gets focus and an error
 * message. When every check passes, the trimmed values are written into the AttrProfilo objects
 * and RegistrazioneAsyncTask runs.
 */
package com.garnovan.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnovan.oggetti.AttrProfilo;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.threads.RegistrazioneAsyncTask;
import com.garnovan.utils.Utils;
import com.garnovan.views.ClearableEditText;
import com.garnetec.garnovan_cernusco.R;

import java.util.HashMap;

public class RegistrazioneFrg extends Fragment {
	private ClearableEditText carta;
	private ClearableEditText cognome;
	private ClearableEditText nome;
	private ClearableEditText cell;
	private ClearableEditText mail;
	/**
	 * These are the objects held by the getRegAP map, so setValue on them changes the entries in
	 * that map.
	 */
	private AttrProfilo aCarta;
	private AttrProfilo aCognome;
	private AttrProfilo aNome;
	private AttrProfilo aCell;
	private AttrProfilo aMail;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_registrazione, container, false);
		
		LinearLayout registra = (LinearLayout) view.findViewById(R.id.btn_registra);
		// The listener reads the attribute fields set further down; this works because a click can
		// only come after onCreateView has returned.
		registra.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The card field is always required, whatever its own isObbligatorio flag says.
				if(carta.getText().toString().trim().equals("")){
					carta.requestFocus();
					carta.setError("Il campo Carta e' obbligatorio!");
				}else if(carta.getText().toString().trim().length() < 4 || carta.getText().toString().trim().length() > 8){
					carta.requestFocus();
					carta.setError("Il campo Carta non e' valido!");
				}else if(aCognome.isObbligatorio() && cognome.getText().toString().trim().equals("")){
					cognome.requestFocus();
					cognome.setError("Il campo Cognome e' obbligatorio!");
				}else if(aNome.isObbligatorio() && nome.getText().toString().trim().equals("")){
					nome.requestFocus();
					nome.setError("Il campo Nome e' obbligatorio!");
				}else if(aCell.isObbligatorio() && cell.getText().toString().trim().equals("")){
					cell.requestFocus();
					cell.setError("Il campo Cellulare e' obbligatorio!");
				}else if(aMail.isObbligatorio() && mail.getText().toString().trim().equals("")){
					mail.requestFocus();
					mail.setError("Il campo Email e' obbligatorio!");
				}else if(mail.getText().toString().trim().length() > 0 && !Utils.isValidEmail(mail.getText().toString().trim())){
					mail.requestFocus();
					mail.setError("Il campo Email non e' valido!");
				}else{
					// Every field is saved trimmed, and empty optional fields are saved as empty
					// strings.
					aCarta.setValue(carta.getText().toString().trim());
					aCognome.setValue(cognome.getText().toString().trim());
					aNome.setValue(nome.getText().toString().trim());
					aCell.setValue(cell.getText().toString().trim());
					aMail.setValue(mail.getText().toString().trim());
					
					RegistrazioneAsyncTask rat = new RegistrazioneAsyncTask(getActivity());
					// The task gets no arguments.
					rat.execute();
				}
			}
		});
		
		HashMap<String, AttrProfilo> attributi = GarnoVanApplication.getInstance().getRegAP();
		
		aCarta = attributi.get("cd_carta");
		carta = (ClearableEditText) view.findViewById(R.id.cod_card);
		// Required fields get " *" after their label.
		carta.setHint(aCarta.getLabel()+(aCarta.isObbligatorio() ? " *" : ""));
		
		aCognome = attributi.get("cognome");
		cognome = (ClearableEditText) view.findViewById(R.id.cognome);
		cognome.setHint(aCognome.getLabel()+(aCognome.isObbligatorio() ? " *" : ""));
		
		aNome = attributi.get("nome");
		nome = (ClearableEditText) view.findViewById(R.id.nome);
		nome.setHint(aNome.getLabel()+(aNome.isObbligatorio() ? " *" : ""));
		
		aCell = attributi.get("cellulare");
		cell = (ClearableEditText) view.findViewById(R.id.cellulare);
		cell.setHint(aCell.getLabel()+(aCell.isObbligatorio() ? " *" : ""));
		
		aMail = attributi.get("ds_email");
		mail = (ClearableEditText) view.findViewById(R.id.email);
		mail.setHint(aMail.getLabel()+(aMail.isObbligatorio() ? " *" : ""));
		
		return view;
	}

}
