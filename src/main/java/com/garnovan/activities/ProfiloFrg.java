/*
 * Shows and edits the user's profile. It reads a shared map of AttrProfilo objects from
 * GarnoVanApplication, copies each value, label, required flag and read-only flag into its widget,
 * and on save checks the input, writes the values back into the same objects and starts
 * SaveProfiloAsyncTask. A ViewFlipper splits the form into a data page and a privacy page, and a
 * button group switches between them. If the main activity was not started correctly, the fragment
 * sends the user to SplashScreen and finishes its activity.
 */
package com.garnovan.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.garnovan.oggetti.AttrProfilo;
import com.garnovan.oggetti.GarnoVanApplication;
import com.garnovan.threads.SaveProfiloAsyncTask;
import com.garnovan.utils.Utils;
import com.garnovan.views.CheckBoxCF;
import com.garnovan.views.ClearableAutoCompleteTextViewCF;
import com.garnovan.views.ClearableEditText;
import com.garnovan.views.TextViewCF;
import com.garnovan.views.ToggleButtonCF;
import com.garnetec.garnovan_cernusco.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProfiloFrg extends Fragment {

	/**
	 * Filled by updateContent from the application's map. The save handler reads them and then
	 * writes into them, so updateContent must run before any click can reach them.
	 */
	private AttrProfilo aCogn,aNome,aInd,aLoc,aCap,aMail,aSesso,aNascita, aProv, aCell, aCons, aReg, aPrm;
	private ClearableEditText cognome,nome,ind,loc,cap,mail,cell;
	private ClearableAutoCompleteTextViewCF	prov;
	private TextViewCF nascita, sessoLbl, prRegLbl, prRegTxt, prConsLbl, prConsTxt, prPrmLbl, prPrmTxt;
	private RadioGroup sesso,privacy1,privacy2,privacy3;
	private LinearLayout showCal;
	private DatePickerDialog dpdlg;
	/**
	 * Earliest date the birth-date picker allows. It is set to 1 January 1900 in onCreateView,
	 * keeping the current time of day.
	 */
	private long min_time_picker;  
	/**
	 * Latest date the picker allows. It is taken once, when the fragment object is created, not
	 * each time the dialog opens.
	 */
	private long max_time_picker = new Date().getTime();
	/**
	 * Maps a province's displayed name back to its key in GarnoVanApplication.getProvince(). If
	 * two keys share a name, the key read last wins.
	 */
	private HashMap<String, String> provReverse;
	/**
	 * Province names in alphabetical order, used as the autocomplete list.
	 */
	private List<String> lProvince;	
	/**
	 * Child 0 holds the profile data and child 1 the privacy choices. The save handler reads the
	 * current child to decide between an alert and a focus request.
	 */
	private ViewFlipper flipper;
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		final View view = inflater.inflate(R.layout.fr_profilo, container, false);
		
		// Every widget setup below, including the updateContent call, runs only on this branch.
		// Otherwise all fields stay null.
		if (GarnoVanApplication.getInstance().isMainActAvviataCorr()){
			
			Calendar c = Calendar.getInstance();  
			c.set(1900, 0, 1); 
			min_time_picker = c.getTimeInMillis();
			
			flipper = (ViewFlipper)view.findViewById(R.id.profilo_flipper);
			flipper.setInAnimation(getActivity(), android.R.anim.slide_in_left);
			flipper.setOutAnimation(getActivity(), android.R.anim.slide_out_right);
			
			// Radio Group per Sw Schermate (Dati Profilo/Privacy)
			RadioGroup schermata = (RadioGroup)view.findViewById(R.id.scegli_schermata);	
			// Makes the page buttons act as one exclusive choice. Each ToggleButtonCF is checked
			// only when its id matches the selected one, then the flipper moves to the matching
			// page. A page that is already shown is left alone.
			schermata.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					
					// The loop variable named view hides the inflated layout named view, but only
					// inside this loop.
					for (int j = 0; j < group.getChildCount(); j++) {
						final ToggleButtonCF view = (ToggleButtonCF) group.getChildAt(j);
				        view.setChecked(view.getId() == checkedId);
				    }
					
					switch(checkedId){
					
						case R.id.btn_dati_prof:
						    if( flipper.getDisplayedChild() != 0) {
						    	flipper.setDisplayedChild(0);
							}
							break;
							
						case R.id.btn_privacy:
							if( flipper.getDisplayedChild() != 1) {
								flipper.setDisplayedChild(1);
							}
							break;
					}				
				}
			});
			
			cognome = (ClearableEditText) view.findViewById(R.id.cognome);
			nome = (ClearableEditText) view.findViewById(R.id.nome);
			ind = (ClearableEditText) view.findViewById(R.id.indir);
			loc = (ClearableEditText) view.findViewById(R.id.loc);
			cap = (ClearableEditText) view.findViewById(R.id.cap);
			cell = (ClearableEditText) view.findViewById(R.id.cellulare);
			mail = (ClearableEditText) view.findViewById(R.id.email);
			
			/*
			 *  AutoCompleteTextView per Provincia
			 */
			prov = (ClearableAutoCompleteTextViewCF)view.findViewById(R.id.prov);
			lProvince = new ArrayList<String>();
			provReverse = new HashMap<String, String>();
			// Turns the key-to-name map into a list of names and builds the reverse lookup used
			// for saving and for validation.
			Iterator<Map.Entry<String, String>> it = GarnoVanApplication.getInstance().getProvince().entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pairs = it.next();
				lProvince.add(pairs.getValue());
				provReverse.put(pairs.getValue(),pairs.getKey());
			}
			Collections.sort(lProvince);		
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),	android.R.layout.simple_dropdown_item_1line, lProvince);					
	        prov.setAdapter(adapter);
	        prov.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
	            	
	            	// The adapter's item is a display name. Its key is stored right away, but the
	            	// save handler recomputes it from the typed text anyway.
	            	String selected = (String) adapter.getItemAtPosition(pos);
	            	String siglaPr = provReverse.get(selected);
	            	aProv.setValue(siglaPr);
		        	// Chiude la tastiera
		        	Utils.hideSoftKeyboard(getActivity());
	            }
	        });				
					
			/*
			 * RadioGroup per scelta sesso		
			 */
			sessoLbl = (TextViewCF)view.findViewById(R.id.sesso_label);
			sesso = (RadioGroup)view.findViewById(R.id.sesso_rg);
			// One shared listener keeps each of these four groups to a single checked child. This
			// matters because the children are CheckBoxCF widgets, not radio buttons.
			sesso.setOnCheckedChangeListener(checkedChangeListener);
			
			/*
			 * RadioGroup privacy 1 (Regolamento)		
			 */
			prRegLbl = (TextViewCF)view.findViewById(R.id.pr1_label);
			prRegTxt = (TextViewCF)view.findViewById(R.id.pr1_text);
			privacy1 = (RadioGroup)view.findViewById(R.id.pr1_rg);
			privacy1.setOnCheckedChangeListener(checkedChangeListener);
			
			/*
			 * RadioGroup privacy 2 (Autorizzazioni Profilazioni)		
			 */
			prConsLbl = (TextViewCF)view.findViewById(R.id.pr2_label);
			prConsTxt = (TextViewCF)view.findViewById(R.id.pr2_text);
			privacy2 = (RadioGroup)view.findViewById(R.id.pr2_rg);
			privacy2.setOnCheckedChangeListener(checkedChangeListener);
			
			/*
			 * RadioGroup privacy 3 (Autorizzazioni Comunicazioni Finalita' Promo)		
			 */
			prPrmLbl = (TextViewCF)view.findViewById(R.id.pr3_label);
			prPrmTxt = (TextViewCF)view.findViewById(R.id.pr3_text);
			privacy3 = (RadioGroup)view.findViewById(R.id.pr3_rg);
			privacy3.setOnCheckedChangeListener(checkedChangeListener);
			
			/*
			 * Data di Nascita
			 */
			nascita = (TextViewCF)view.findViewById(R.id.data_nascita);
			showCal = (LinearLayout)view.findViewById(R.id.btn_show_cal);
			showCal.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// dpdlg is built in updateContent, which runs later in this method, before the
					// user can click.
					dpdlg.show();
				}
			});
			
			/*
			 * Salva Profilo
			 */
			final LinearLayout btn_salva = (LinearLayout)view.findViewById(R.id.btn_salva_profilo);
			// Checks run in a fixed order, and only the first failure is reported. Every failure
			// stops the save. A failure on a field of the data page sets an error on it. If the
			// privacy page is showing, an alert is shown instead of moving focus, because the
			// field is not visible.
			btn_salva.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// A field counts as empty if it holds only whitespace, since every text check
					// trims first.
					if (aCogn.isObbligatorio() && cognome.getText().toString().trim().equals("")){
						
						if( flipper.getDisplayedChild() != 0) {
					    	Utils.alert("Il campo Cognome e' obbligatorio!", getActivity(),true);
						} else {
							cognome.requestFocus();
						}						
						cognome.setError("Il campo Cognome e' obbligatorio!");
						
					} else if (aNome.isObbligatorio() && nome.getText().toString().trim().equals("")){

						if( flipper.getDisplayedChild() != 0) {
					    	Utils.alert("Il campo Nome e' obbligatorio!", getActivity(),true);
						} else {
							nome.requestFocus();
						}						
						nome.setError("Il campo Nome e' obbligatorio!");
						
					} else if (aInd.isObbligatorio() && ind.getText().toString().trim().equals("")){
						
						if( flipper.getDisplayedChild() != 0) {
					    	Utils.alert("Il campo Indirizzo e' obbligatorio!", getActivity(),true);
						} else {
							ind.requestFocus();
						}						
						ind.setError("Il campo Indirizzo e' obbligatorio!");
						
					} else if (aLoc.isObbligatorio() && loc.getText().toString().trim().equals("")){
						
						if( flipper.getDisplayedChild() != 0) {
					    	Utils.alert("Il campo Localita' e' obbligatorio!", getActivity(),true );
						} else {
							loc.requestFocus();					
						}
						loc.setError("Il campo Localita' e' obbligatorio!");
						
					} else if (aCap.isObbligatorio() && cap.getText().toString().trim().equals("")){
						
						if( flipper.getDisplayedChild() != 0) {
					    	Utils.alert("Il campo CAP e' obbligatorio!", getActivity(),true);
						} else {
							cap.requestFocus();					
						}	
						cap.setError("Il campo CAP e' obbligatorio!");
						
					} else if (cap.getText().toString().trim().length() > 0 && 
							cap.getText().toString().trim().length() != 5){
						
						// Runs even when CAP is optional: any non-empty trimmed value must be
						// exactly five characters long. For example, "2010" fails here, while an
						// empty CAP passes. The alert text still speaks of a required field, while
						// the error text says the value is invalid.
						if( flipper.getDisplayedChild() != 0) {
					    	Utils.alert("Il campo CAP e' obbligatorio!", getActivity(),true );
						} else {
							cap.requestFocus();					
						}
						cap.setError("Il campo CAP non e' valido!");
						
					} else if (aProv.isObbligatorio() && prov.getText().toString().trim().equals("")){
						
						if( flipper.getDisplayedChild() != 0) {
					    	Utils.alert("Il campo Provincia e' obbligatorio!", getActivity(),true );
						} else {
							prov.requestFocus();					
						}
						prov.setError("Il campo Provincia e' obbligatorio!");
					
					} else if (!prov.getText().toString().trim().equals("") && provReverse.get(prov.getText().toString().trim()) == null){
						
						// Typed text must match a name in the list exactly, after trimming. Text
						// that was typed but never chosen from the list and matches no name, such
						// as a partial name, is rejected.
						if( flipper.getDisplayedChild() != 0) {
					    	Utils.alert("Il campo Provincia e' obbligatorio!", getActivity(),true );
						} else {
							prov.requestFocus();					
						}
						prov.setError("Il campo Provincia non e' valido!");
						
					} else if (aNascita.isObbligatorio() && (aNascita.getValue() == null || aNascita.getValue().length() == 0)){					
						
						// The birth date is checked through the attribute, not the label, because
						// updateContent fills the label with the field's caption when no date is
						// set.
						if( flipper.getDisplayedChild() != 0) {
					    	Utils.alert("Il campo Nascita e' obbligatorio!", getActivity(),true );
						} else {
							nascita.requestFocus();					
						}
						nascita.setError("Il campo Nascita e' obbligatorio!");
					
					} else if (aSesso.isObbligatorio() && !Utils.isRadioGroupChecked(sesso)){
						
						// Sesso has no widget that can take an error, so only an alert is shown,
						// whichever page is visible.
						Utils.alert("Il campo Sesso e' obbligatorio!", getActivity(),true );
						
					} else if (aCell.isObbligatorio() && cell.getText().toString().trim().equals("")){
						
						if( flipper.getDisplayedChild() != 0) {
					    	Utils.alert("Il campo Cellulare e' obbligatorio!", getActivity(),true );
						} else {
							cell.requestFocus();					
						}
						cell.setError("Il campo Cellulare e' obbligatorio!");
						
					} else if (aMail.isObbligatorio() && mail.getText().toString().trim().equals("")){
						
						if( flipper.getDisplayedChild() != 0) {
					    	Utils.alert("Il campo Email e' obbligatorio!", getActivity(),true );
						} else {
							mail.requestFocus();					
						}
						mail.setError("Il campo Email e' obbligatorio!");
						
					} else if (aReg.isObbligatorio() && !((CheckBoxCF)privacy1.getChildAt(0)).isChecked()){
						
						// Each privacy consent is accepted only when its first child is checked.
						// The label comes from the attribute, so the message follows the server's
						// wording.
						Utils.alert("Il campo " + aReg.getLabel() + " e' obbligatorio!", getActivity(), true );
						
					} else if (aCons.isObbligatorio() && !((CheckBoxCF)privacy2.getChildAt(0)).isChecked()){	
						
						Utils.alert("Il campo " + aCons.getLabel() + " e' obbligatorio!", getActivity(), true );					
					
					} else if (aPrm.isObbligatorio() && !((CheckBoxCF)privacy3.getChildAt(0)).isChecked()){
						
						Utils.alert("Il campo " + aPrm.getLabel() + " e' obbligatorio!", getActivity(), true );
					
					} else {
						
						// Reached only when every check passed. Values are written into the shared
						// objects before the task starts, so the task can read them from there.
						aCogn.setValue(cognome.getText().toString().trim());
						aNome.setValue(nome.getText().toString().trim());
						aInd.setValue(ind.getText().toString().trim());
						aLoc.setValue(loc.getText().toString().trim());
						aCap.setValue(cap.getText().toString().trim());	
						// The key is stored, not the displayed name. The check above leaves a null
						// lookup only for an empty optional field, which is sent empty.
						aProv.setValue(provReverse.get(prov.getText().toString().trim()));
						aCell.setValue(cell.getText().toString().trim());
						aMail.setValue(mail.getText().toString().trim());
						
						// Child 0 is saved as "M" and child 1 as "F". Nothing checked, allowed when
						// Sesso is optional, is saved empty.
						if (((CheckBoxCF)sesso.getChildAt(0)).isChecked()){
							aSesso.setValue("M");
						} else if (((CheckBoxCF)sesso.getChildAt(1)).isChecked()){
							aSesso.setValue("F");
						} else {
							aSesso.setValue("");
						}
						
						// Privacy values are stored as the attribute's own yes or no value, not as
						// a boolean. An unchecked group, where neither child is checked, is saved
						// as "no".
						if (((CheckBoxCF)privacy1.getChildAt(0)).isChecked()){
							aReg.setValue(aReg.getyVal());
						} else {
							aReg.setValue(aReg.getnVal());
						}
						
						if (((CheckBoxCF)privacy2.getChildAt(0)).isChecked()){
							aCons.setValue(aCons.getyVal());
						} else {
							aCons.setValue(aCons.getnVal());
						}	
						
						if (((CheckBoxCF)privacy3.getChildAt(0)).isChecked()){
							aPrm.setValue(aPrm.getyVal());
						} else {
							aPrm.setValue(aPrm.getnVal());
						}
						
						// The task gets both the activity and this fragment.
						SaveProfiloAsyncTask spat = new SaveProfiloAsyncTask(getActivity(),ProfiloFrg.this);
						spat.execute();								
					}
				}
			});
			
			// Runs after every widget above is bound, because it writes into them and builds
			// dpdlg.
			updateContent();

		} else {			
			Intent intent = new Intent(getActivity(), SplashScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent); 
			getActivity().finish();
		}
		return view;
	}
	
	/**
	 * Copies the shared attributes into the widgets and builds the date dialog. It may be called
	 * again, and it sets text only for values that are not empty. So an empty value leaves the
	 * text already in a field, but a sex or privacy group that has a stored value gets its child
	 * re-checked. Each fixed key must be present in the map, since every lookup is used without a
	 * null check.
	 */
	public void updateContent(){
		
		/*
		 * AttrProfilo 
		 * */
		HashMap<String, AttrProfilo> attributi = GarnoVanApplication.getInstance().getmAP();		
		
		/*
		 * Cognome
		 */
		aCogn = attributi.get("cognome");
		if(aCogn.getValue() != null && aCogn.getValue().length() > 0 ){
			cognome.setText(aCogn.getValue());
		}		
		// The hint shows the attribute's label, plus " *" when the field is required. For example,
		// a required field labelled Cognome shows "Cognome *". Read-only attributes disable the
		// field.
		cognome.setHint(aCogn.getLabel() + (aCogn.isObbligatorio() ? " *" : ""));
		cognome.setEnabled(!aCogn.isReadonly());
		
		/*
		 * Nome
		 */
		aNome = attributi.get("nome");
		if(aNome.getValue() != null && aNome.getValue().length() > 0 ){
			nome.setText(aNome.getValue());
		}	
		nome.setHint(aNome.getLabel() + (aNome.isObbligatorio() ? " *" : ""));
		nome.setEnabled(!aNome.isReadonly());
		
		/*
		 * Indirizzo
		 */
		aInd = attributi.get("indirizzo");
		if(aInd.getValue() != null && aInd.getValue().length() > 0 ){
			ind.setText(aInd.getValue());
		}	
		ind.setHint(aInd.getLabel() + (aInd.isObbligatorio() ? " *" : ""));
		ind.setEnabled(!aInd.isReadonly());
		
		/*
		 * Localita' 
		 */
		aLoc = attributi.get("localita");
		if(aLoc.getValue() != null && aLoc.getValue().length() > 0 ){
			loc.setText(aLoc.getValue());
		}	
		loc.setHint(aLoc.getLabel() + (aLoc.isObbligatorio() ? " *" : ""));
		loc.setEnabled(!aLoc.isReadonly());
		
		/*
		 * Cap 
		 */
		aCap = attributi.get("cap");
		if(aCap.getValue() != null && aCap.getValue().length() > 0){
			cap.setText(aCap.getValue());
		}	
		cap.setHint(aCap.getLabel() + (aCap.isObbligatorio() ? " *" : ""));
		cap.setEnabled(!aCap.isReadonly());

		/*
		 * Cellulare
		 */
		aCell = attributi.get("cellulare");
		if(aCell.getValue() != null && aCell.getValue().length() > 0){
			cell.setText(aCell.getValue());
		}	
		cell.setHint(aCell.getLabel() + (aCell.isObbligatorio() ? " *" : ""));
		cell.setEnabled(!aCell.isReadonly());
		
		/*
		 * Mail
		 */
		aMail = attributi.get("ds_email");
		if(aMail.getValue() != null && aMail.getValue().length() > 0){
			mail.setText(aMail.getValue());
		}		
		mail.setHint(aMail.getLabel() + (aMail.isObbligatorio() ? " *" : ""));
		mail.setEnabled(!aMail.isReadonly());
		
		/*
		 * Provincia 
		 */
		aProv = attributi.get("provincia");
		prov.setHint(aProv.getLabel() + (aProv.isObbligatorio() ? " *" : ""));
		prov.setEnabled(!aProv.isReadonly());
		
		// The stored value is the province key, so it is shown through the key-to-name map, the
		// reverse of provReverse.
		if(aProv.getValue() != null && aProv.getValue().length() > 0){
		
			String valProv = GarnoVanApplication.getInstance().getProvince().get(aProv.getValue());
			prov.setText(valProv);
		}

		/*
		 * Sesso
		 */
		aSesso = attributi.get("sesso");
		sessoLbl.setText("Sesso" + (aSesso.isObbligatorio() ? " *" : ""));
		// Child 0 means "M" and child 1 means "F", the same order the save handler uses. Any other
		// value leaves both children as they were.
		if(aSesso.getValue() != null && aSesso.getValue().equals("M")){
			((CheckBoxCF)sesso.getChildAt(0)).setChecked(true);
		} else if (aSesso.getValue() != null && aSesso.getValue().equals("F")){
			((CheckBoxCF)sesso.getChildAt(1)).setChecked(true);
		}
		
		/*
		 * Privacy 1
		 */
		aReg = attributi.get("regolamento");
		prRegLbl.setText(aReg.getLabel() + (aReg.isObbligatorio() ? " *" : ""));
		prRegTxt.setText(aReg.getText());
		// Child 0 stands for the yes value and child 1 for the no value. A stored value matching
		// neither leaves the group as it was.
		if(aReg.getValue() != null && aReg.getValue().equals(aReg.getyVal())){
			((CheckBoxCF)privacy1.getChildAt(0)).setChecked(true);
		} else if (aReg.getValue() != null && aReg.getValue().equals(aReg.getnVal())){
			((CheckBoxCF)privacy1.getChildAt(1)).setChecked(true);
		}
		
		/*
		 * Privacy 2
		 */
		aCons = attributi.get("privacy_profilazione");
		prConsLbl.setText(aCons.getLabel() + (aCons.isObbligatorio() ? " *" : ""));
		prConsTxt.setText(aCons.getText());
		if(aCons.getValue() != null && aCons.getValue().equals(aCons.getyVal())){
			((CheckBoxCF)privacy2.getChildAt(0)).setChecked(true);
		} else if (aCons.getValue() != null && aCons.getValue().equals(aCons.getnVal())){
			((CheckBoxCF)privacy2.getChildAt(1)).setChecked(true);
		}
		
		/*
		 * Privacy 3
		 */
		aPrm = attributi.get("privacy_mktg");
		prPrmLbl.setText(aPrm.getLabel() + (aPrm.isObbligatorio() ? " *" : ""));
		prPrmTxt.setText(aPrm.getText());
		if(aPrm.getValue() != null && aPrm.getValue().equals(aPrm.getyVal())){
			((CheckBoxCF)privacy3.getChildAt(0)).setChecked(true);
		} else if (aPrm.getValue() != null && aPrm.getValue().equals(aPrm.getnVal())){
			((CheckBoxCF)privacy3.getChildAt(1)).setChecked(true);
		}
		
		/*
		 * DataPicker
		 */
		aNascita = attributi.get("data_nascita");
		// Starts at today's date. It moves to the stored birth date only if that date parses.
		Calendar cal = Calendar.getInstance();
		
		if(aNascita.getValue() != null && aNascita.getValue().length() > 0 ){
			
		
			// The stored date must look like "dd-MM-yyyy hh:mm:ss", with a 12-hour clock. On a
			// parse failure the stack trace is printed, the label is left unchanged, and the
			// dialog opens at today's date.
			SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss"); 

			try {
				Date date = format.parse(aNascita.getValue());				
				cal.setTime(date);
				
				nascita.setText(Utils.dateToString(date, false));	
				
			} catch (ParseException e) {
				e.printStackTrace();
			}	
		} else {
			// With no stored date, the label itself shows the field's caption, with " *" when the
			// field is required.
			nascita.setText(aNascita.getLabel() + (aNascita.isObbligatorio() ? " *" : ""));	
		}
		
		// A fresh dialog is built on each call, so it opens at the date just loaded.
		dpdlg = new DatePickerDialog(getActivity(), datePickerListener,
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

		// Only checked on versions above API 10, because DatePickerDialog.getDatePicker exists
		// only from API 11 on.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			dpdlg.getDatePicker().setMaxDate(max_time_picker);
			dpdlg.getDatePicker().setMinDate(min_time_picker);
		}
		dpdlg.setTitle("Data di Nascita");

	}

	private DatePickerDialog.OnDateSetListener datePickerListener = 
	new DatePickerDialog.OnDateSetListener() { 
		// when dialog box is closed, below method will be called.
		
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
	
			// The picker's month counts from zero, so one is added for display. For example, year
			// 1985, month 2 and day 7 show as "07/03/1985".
			nascita.setText(new StringBuilder().append(String.format("%02d", selectedDay)).append("/").
            append(String.format("%02d", (selectedMonth + 1))).append("/").append(selectedYear).toString());		
	
			// The chosen date is stored in the attribute at once, as the form is filled in, not at
			// save time. This is what the save check and a later updateContent read.
			aNascita.setValue(Utils.getDateTime(Utils.getDateFormDMY(selectedYear, selectedMonth, selectedDay)));
			
			dpdlg.setTitle("Data di Nascita");			
		}
	};
	
	/**
	 * Shared by the sex group and the three privacy groups. It keeps one child checked at a time
	 * by checking only the child whose id matches, and it expects every child to be a CheckBoxCF.
	 */
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			for (int j = 0; j < group.getChildCount(); j++) {
				final CheckBoxCF view = (CheckBoxCF) group.getChildAt(j);
		        view.setChecked(view.getId() == checkedId);
		    }			
		}
	};

}
