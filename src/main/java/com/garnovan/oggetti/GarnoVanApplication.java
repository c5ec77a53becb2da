/*
 * Holds the app-wide state that activities read and write through the single instance returned by
 * getInstance, plus a set of values kept in the default SharedPreferences. onCreate must run
 * first: it loads the preferences, puts an uncaught-exception logger in front of the previous
 * default handler, publishes the instance, wipes five cached image strings and creates empty lists
 * and marker maps. In-memory fields such as the lists, current selections, SID, codCard and texts
 * last only as long as the process. Username, password, the save flag, card prefix, image strings
 * and the push registration id survive restarts. populateTagOrder turns three positions into an
 * ordered list of preference keys that getImgByte can then read.
 */
package com.garnovan.oggetti;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.garnovan.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class GarnoVanApplication extends Application {
	
	/**
	 * @name Application
	 * @details Rappresenta le variabili globali GarnoVan: le activity possono passare info tra loro mediante le global variables.
	 **/
	
	public static final String USER = "username";
	public static final String PWD = "password";
	public static final String PROPERTY_REG_ID = "registration_id";
	
	/**
	 * These are keys in the default SharedPreferences, and each store/get pair below must use the
	 * same constant; renaming a key makes values saved earlier unreadable.
	 */
	private static final String SAVE_PWD = "save_pwd";
	private static final String CARD_PREFIX = "prefix";
	/**
	 * These three keys double as the tags that populateTagOrder puts into imgByteArrayTagOrder, so
	 * getImgByte can read the images in that order.
	 */
	private static final String BARCODE_IMG_BYTE_ARRAY = "barcode";
	private static final String QRCODE_IMG_BYTE_ARRAY = "qrcode";
	private static final String CARD_IMG_BYTE_ARRAY = "card";
	/**
	 * clearImgCache removes the keys from BANNER_IMG to SERVZ_IMG at every onCreate, while the
	 * barcode, QR code and card images above persist across launches.
	 */
	private static final String BANNER_IMG = "bannerImg";
	private static final String PROMO_IMG = "promoImg";
	private static final String EVENT_IMG = "eventImg";
	private static final String ESERC_IMG = "esercImg";
	private static final String SERVZ_IMG = "servzImg";
	/**
	 * storeRegistrationId saves this next to PROPERTY_REG_ID, so getRegistrationId can reject an
	 * id saved under a different versionCode.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	
    /**
     * These in-memory flags start false on every process start and are not persisted; autenticato
     * changes only through verificaSeAutenticato or setAutenticato.
     */
    private boolean MainActAvviataCorr, logged, autenticato;
    private ArrayList<Categoria> categorieE, categorieS;
    private ArrayList<Esercente> esercenti;
    private ArrayList<Promozione> promozioni;
    private ArrayList<Evento> eventi;
    private ArrayList<Servizio> servizi;
    private Promozione currentPromo;
    private Evento currentEvento;
    private Esercente currentEser;
    private Servizio currentServ;
    /**
     * Starts as an empty string rather than null, as do the text fields below, so callers can use
     * them before any setter runs.
     */
    private String loggedUserID = "";
    private HashMap<String,String> markersE, markersS;
    private String testoInfo = "";
    private String testoCard = "";
    private String testoPunti = "";
    private String testoSconto = "";
    private String testoAssistenza = "";
    private String testoChiSiamo = "";
    private String testoNoteLeg = "";
    
    //dichiarazioni per Google Cloud Messaging
    static final String TAG = "GarnoVanApplication";
    private GoogleCloudMessaging gcm;
    
    //sessione utente
    private String SID, codCard;
    
    //lista buoni
    private ListaBuoni lb;
    
    //lista transazioni carta fedelta
    private ListaTransazioni lt;
    
    //dati anagrafici del profilo
    private HashMap<String,AttrProfilo> mAP;
    
    /**
     * mAP, province and regAP stay null until their setters are called, because onCreate does not
     * create them.
     */
    private HashMap<String,String> province;
    
    //per la registrazione
    private HashMap<String,AttrProfilo> regAP;
    
    /**
     * Assigned in onCreate, so getInstance returns null before the Application has been created.
     */
    private static GarnoVanApplication instance;
    public static GarnoVanApplication getInstance(){
        return instance;
    }
    
    //Memorizzare preferenze varie
    private SharedPreferences preferences;
    
    //ordine dei tag delle immagini della card
    private ArrayList<String> imgByteArrayTagOrder;
    
    private String cardPrefix;
    
    //url finale della banner Img
    private String bannerURL;
    
	/**
	 * Order matters here: preferences must be loaded before clearImgCache and setSavePwd use them,
	 * and the previous default handler must be captured before the new one is installed.
	 */
	@Override
    public void onCreate()
    {
		
        super.onCreate();
        
        //preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
        //Handler per eccezioni non gestite
        androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        // handler forwards to androidDefaultUEH, so capturing it on the line before means every
        // uncaught exception is logged and then passed on to the handler that was installed
        // before.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        
        //log
        Logger.log("Application","onCreate");
        
        instance = this;
        
        //svuoto la cache delle immagini e inizializzo gli arraylist
        clearImgCache();
        // Each launch starts with empty, non-null lists and marker maps. The setters can later
        // swap in other instances, and the getters return the field itself, so all callers share
        // the same object.
        categorieE = new ArrayList<>();
        esercenti = new ArrayList<>();
        promozioni = new ArrayList<>();
        eventi = new ArrayList<>();
        markersE = new HashMap<>();
        categorieS = new ArrayList<>();
        servizi = new ArrayList<>();
        markersS = new HashMap<>();

		//Memorizzazione pwd
		setSavePwd(preferences.getBoolean(SAVE_PWD, false));
    }
	
	/**
	 * Removes the BANNER_IMG, PROMO_IMG, EVENT_IMG, ESERC_IMG and SERVZ_IMG entries: putString
	 * with a null value acts like remove, so the matching getters fall back to an empty string
	 * until new data is stored.
	 */
	private void clearImgCache(){
        SharedPreferences.Editor editor = preferences.edit();
		editor.putString(BANNER_IMG, null);
		editor.putString(PROMO_IMG, null);
		editor.putString(EVENT_IMG, null);
		editor.putString(ESERC_IMG, null);
		editor.putString(SERVZ_IMG, null);
		// commit writes synchronously on the calling thread; its boolean result is ignored here
		// and in every store method below.
		editor.commit();
	}
    
    //questo metodo serve per sapere se l'utente possiede l'app di google maps
    public boolean isGoogleMapsInstalled()
    {
	    try
	    {
	    	// Only the existence of the package is checked: the returned ApplicationInfo is
	    	// discarded, and a missing package raises NameNotFoundException, which the catch turns
	    	// into false.
	    	getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );
	        return true;
	    }
	    catch(PackageManager.NameNotFoundException e)
	    {
	    	return false;
	    }
    }
    
    //blocco per le notifiche push
    public String getRegistrationId(Context context) {
        // Returns an empty string both when no id has been stored and when it was stored under
        // another app version, so callers see both cases as not registered.
        String registrationId = preferences.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Logger.log(TAG, "Registration not found.");
            return "";
        }
        // controlla se l'ultima versione dell'app e' quella registrata
        int registeredVersion = preferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // The Integer.MIN_VALUE default makes a missing stored version count as a mismatch; for
        // example, a stored id with no version, checked against versionCode 5, gives back an empty
        // string.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Logger.log(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }
    
    /**
     * Reads versionCode of this app's own package; if the lookup fails, it throws an unchecked
     * RuntimeException instead of returning a value.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    /**
     * Writes the id and the current versionCode in one commit, keeping the pair that
     * getRegistrationId compares. An empty regId reads back as not registered.
     */
    public void storeRegistrationId(Context context, String regId) {
        int appVersion = getAppVersion(context);
        Logger.log(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
    
	public boolean isAutenticato() {
		return autenticato;
	}

	public void setAutenticato(boolean autenticato) {
		this.autenticato = autenticato;
	}
	
	//autenticato se nelle preferenze e' presente un SID
	public void verificaSeAutenticato() {
		// Looks at the persisted preference named "SID", not the in-memory SID field that setSID
		// changes. Any non-null stored value, even an empty string, makes autenticato true.
		String sid = preferences.getString("SID", null);
		if(sid != null){
			setAutenticato(true);
		}
		else{
			setAutenticato(false);
		}
	}
	
	public ArrayList<Esercente> getEsercenti() {
		return esercenti;
	}

	public void setEsercenti(ArrayList<Esercente> esercenti) {
		this.esercenti = esercenti;
	}
	
	public Esercente getCurrentEser() {
		return currentEser;
	}

	public void setCurrentEser(Esercente currentEser) {
		this.currentEser = currentEser;
	}
	
	public ArrayList<Promozione> getPromozioni() {
		return promozioni;
	}

	public void setPromozioni(ArrayList<Promozione> promozioni) {
		this.promozioni = promozioni;
	}

	public ArrayList<Evento> getEventi() {
		return eventi;
	}

	public void setEventi(ArrayList<Evento> eventi) {
		this.eventi = eventi;
	}
	
	public Promozione getCurrentPromo() {
		return currentPromo;
	}

	public void setCurrentPromo(Promozione currentPromo) {
		this.currentPromo = currentPromo;
	}

	public Evento getCurrentEvento() {
		return currentEvento;
	}

	public void setCurrentEvento(Evento currentEvento) {
		this.currentEvento = currentEvento;
	}

	public String getLoggedUserID() {
		return loggedUserID;
	}

	public void setLoggedUserID(String loggedUserID) {
		this.loggedUserID = loggedUserID;
	}

	/**
	 * Linear search of categorieE that returns the first category whose id equals the argument, or
	 * null when none matches or the list is empty. A category with a null id throws
	 * NullPointerException when the loop reaches it.
	 */
	public Categoria getCategoriaNgzByID(String id){
		
		Categoria c = null;
		for(Categoria t: categorieE){
			if(t.getId().equals(id)){
				c = t;
				break;
			}
		}
			
		return c;
	}
	
	/**
	 * Same search as getCategoriaNgzByID, but over categorieS.
	 */
	public Categoria getCategoriaSrvByID(String id){
		
		Categoria c = null;
		for(Categoria t: categorieS){
			if(t.getId().equals(id)){
				c = t;
				break;
			}
		}
			
		return c;
	}
	
	public String getDeviceID(){		
		// Returns the Settings.Secure.ANDROID_ID value, read fresh on every call.
		return Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	public String getTestoInfo() {
		return testoInfo;
	}

	public void setTestoInfo(String testoInfo) {
		this.testoInfo = testoInfo;
	}
	
	public String getTestoPunti() {
		return testoPunti;
	}

	public void setTestoPunti(String testoPunti) {
		this.testoPunti = testoPunti;
	}

	public boolean isMainActAvviataCorr() {
		return MainActAvviataCorr;
	}

	public void setMainActAvviataCorr(boolean mainActAvviataCorr) {
		MainActAvviataCorr = mainActAvviataCorr;
	}

	public ArrayList<Categoria> getCategorieE() {
		return categorieE;
	}

	public void setCategorieE(ArrayList<Categoria> categorieE) {
		this.categorieE = categorieE;
	}

	public ArrayList<Categoria> getCategorieS() {
		return categorieS;
	}

	public void setCategorieS(ArrayList<Categoria> categorieS) {
		this.categorieS = categorieS;
	}

	public HashMap<String, String> getMarkersE() {
		return markersE;
	}

	public void setMarkersE(HashMap<String, String> markersE) {
		this.markersE = markersE;
	}

	public HashMap<String, String> getMarkersS() {
		return markersS;
	}

	public void setMarkersS(HashMap<String, String> markersS) {
		this.markersS = markersS;
	}

	public ArrayList<Servizio> getServizi() {
		return servizi;
	}

	public void setServizi(ArrayList<Servizio> servizi) {
		this.servizi = servizi;
	}

	public Servizio getCurrentServ() {
		return currentServ;
	}

	public void setCurrentServ(Servizio currentServ) {
		this.currentServ = currentServ;
	}
	
	public String getTestoCard() {
		return testoCard;
	}

	public void setTestoCard(String testoCard) {
		this.testoCard = testoCard;
	}
	
	public String getTestoSconto() {
		return testoSconto;
	}

	public void setTestoSconto(String testoSconto) {
		this.testoSconto = testoSconto;
	}

	public String getTestoAssistenza() {
		return testoAssistenza;
	}

	public void setTestoAssistenza(String testoAssistenza) {
		this.testoAssistenza = testoAssistenza;
	}

	public String getTestoChiSiamo() {
		return testoChiSiamo;
	}

	public void setTestoChiSiamo(String testoChiSiamo) {
		this.testoChiSiamo = testoChiSiamo;
	}

	public String getTestoNoteLeg() {
		return testoNoteLeg;
	}

	public void setTestoNoteLeg(String testoNoteLeg) {
		this.testoNoteLeg = testoNoteLeg;
	}
	
	//GCM's
	public GoogleCloudMessaging getGcm() {
		return gcm;
	}

	public void setGcm(GoogleCloudMessaging gcm) {
		this.gcm = gcm;
	}
	
	public boolean isLogged() {
		return logged;
	}

	/**
	 * Passing false also blanks SID and codCard to empty strings, while lb, lt, mAP and the other
	 * session data are left as they are; passing true changes only the flag.
	 */
	public void setLogged(boolean logged) {
		
		this.logged = logged;
		if(!logged){
			SID = "";
			codCard = "";
		}
	}
	
	//sessione utente
	public String getSID() {
		// Null until setSID or setLogged(false) runs, since the field has no initial value; after
		// a logout it is an empty string.
		return SID;
	}
	
	public void setSID(String sID) {
		SID = sID;
	}
	
	public String getCodCard() {
		return codCard;
	}

	public void setCodCard(String codCard) {
		this.codCard = codCard;
	}
	
	public ListaBuoni getLb() {
		return lb;
	}

	public void setLb(ListaBuoni lb) {
		this.lb = lb;
	}

	public ListaTransazioni getLt() {
		return lt;
	}

	public void setLt(ListaTransazioni lt) {
		this.lt = lt;
	}
	
	public HashMap<String, AttrProfilo> getmAP() {
		return mAP;
	}

	public void setmAP(HashMap<String, AttrProfilo> mAP) {
		this.mAP = mAP;
	}
	
	public HashMap<String, String> getProvince() {
		return province;
	}

	public void setProvince(HashMap<String, String> province) {
		this.province = province;
	}
	
	public HashMap<String,AttrProfilo> getRegAP() {
		return regAP;
	}

	public void setRegAP(HashMap<String, AttrProfilo> regAP) {
		this.regAP = regAP;
	}

	/****************************self-made PREF *****************************/
	public void storeUser(final String usr) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(USER, usr);
		editor.commit();
	}
	
	public String getUsername() {
		// These persisted getters return an empty string when the key was never stored, and
		// isSavePwd returns false in that case.
		return preferences.getString(USER, "");
	} 
	
	public void storePwd(final String pwd) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PWD, pwd);
		editor.commit();
	}

	public String getPwd() {
		return preferences.getString(PWD, "");
	}

	public boolean isSavePwd() {
		return preferences.getBoolean(SAVE_PWD, false);
	}

	/**
	 * onCreate calls this with the value it just read, which writes false explicitly on a first
	 * launch and leaves an existing value unchanged.
	 */
	public void setSavePwd(final boolean savePwd) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SAVE_PWD, savePwd);
		editor.commit();
	}

	public String getCardPrefix() {
		return preferences.getString(CARD_PREFIX, "");
	}

	public void storeCardPrefix(final String cardPrefix) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(CARD_PREFIX, cardPrefix);
		editor.commit();
	}

	public void storeBarCode(final String byteArray) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(BARCODE_IMG_BYTE_ARRAY, byteArray);
		editor.commit();
	}

	public String getBarCodeByte() {
		return preferences.getString(BARCODE_IMG_BYTE_ARRAY, "");
	}

	public void storeQrCode(final String byteArray) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(QRCODE_IMG_BYTE_ARRAY, byteArray);
		editor.commit();
	}

	public String getQrCodeByte() {
		return preferences.getString(QRCODE_IMG_BYTE_ARRAY, "");
	}

	public void storeCard(final String byteArray) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(CARD_IMG_BYTE_ARRAY, byteArray);
		editor.commit();
	}

	public String getCardByte() {
		return preferences.getString(CARD_IMG_BYTE_ARRAY, "");
	}

	public void storeBanner(final String byteArray) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(BANNER_IMG, byteArray);
		editor.commit();
	}

	public String getBannerByte() {
		// After clearImgCache this returns an empty string until storeBanner is called again.
		return preferences.getString(BANNER_IMG, "");
	}

	public void storePromoImg(final String byteArray) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PROMO_IMG, byteArray);
		editor.commit();
	}

	public String getPromoImgByte() {
		return preferences.getString(PROMO_IMG, "");
	}

	public void storeEventImg(final String byteArray) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(EVENT_IMG, byteArray);
		editor.commit();
	}

	public String getEventImgByte() {
		return preferences.getString(EVENT_IMG, "");
	}

	public void storeEserImg(final String byteArray) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(ESERC_IMG, byteArray);
		editor.commit();
	}

	public String getEserImgByte() {
		return preferences.getString(ESERC_IMG, "");
	}

	public void storeServImg(final String byteArray) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SERVZ_IMG, byteArray);
		editor.commit();
	}

	public String getServImgByte() {
		return preferences.getString(SERVZ_IMG, "");
	}
	
	public String getBannerURL() {
		return bannerURL;
	}

	public void setBannerURL(final String bannerURL) {
		this.bannerURL = bannerURL;
	}

	/**
	 * Accepts any preference key, such as the tags in imgByteArrayTagOrder; an unknown key gives
	 * an empty string.
	 */
	public String getImgByte(final String tagImgByteArray){
		return preferences.getString(tagImgByteArray, "");
	}
	
	/**
	 * Null until populateTagOrder or the setter has run.
	 */
	public ArrayList<String> getImgByteArrayTagOrder() {
		return imgByteArrayTagOrder;
	}
	
	public void setImgByteArrayTagOrder(final ArrayList<String> imgByteArrayTagOrder) {
		this.imgByteArrayTagOrder = imgByteArrayTagOrder;
	}
	
	/**
	 * Builds imgByteArrayTagOrder by sorting the three positions in ascending order and adding the
	 * key of the image found at each one. For example, posCard=2, posBar=0, posQR=1 sorts to 0,1,2
	 * and yields barcode, qrcode, card. Each call replaces the previous list with a new one.
	 */
	public void populateTagOrder(final int posCard, final int posBar, final int posQR){
		
		//devo scrivere le stringhe in maniera ORDINATA!
        //1 - prima: creo un arraylist di int dove mi salvo le posizioni ottenute
        ArrayList<Integer> number = new ArrayList<>();
        number.add(posCard);
        number.add(posBar);
        number.add(posQR);

        //2 - preparo arraylist che conterra' i tag nell'ORDINE DI SCRITTURA
        imgByteArrayTagOrder = new ArrayList<>();
        

        //3 - ordino arraylist di int
        Collections.sort(number);

        //4 - per ogni posizione ordinata aggiungo il tag dell'elemento corrispondente
        for(Integer pos: number){
        	
        	// pos is an Integer and posCard an int, so == unboxes and compares values. The checks
        	// run card, then bar, then QR, so equal positions always match the earlier one; for
        	// example, posCard=1, posBar=1, posQR=0 gives qrcode, card, card.
        	if(pos == posCard){
        		imgByteArrayTagOrder.add(CARD_IMG_BYTE_ARRAY);
        		continue;
        	}
        	
        	if(pos == posBar){
        		//codice a barre
        		imgByteArrayTagOrder.add(BARCODE_IMG_BYTE_ARRAY);
        		continue;
        	}
        	
        	if(pos == posQR){
        		//codice qr
        		imgByteArrayTagOrder.add(QRCODE_IMG_BYTE_ARRAY);
        	}
        }
	}
	
	/**************************FINE self-made PREF ***************************/
	    
    private Thread.UncaughtExceptionHandler androidDefaultUEH;
    /**
     * Created when the instance is constructed, before onCreate. It reads androidDefaultUEH only
     * when an exception arrives, and onCreate has set that field before installing this handler.
     */
    private Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
              
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
        	Logger.log(TAG, "Uncaught exception is: "+ex);
            androidDefaultUEH.uncaughtException(thread, ex);
        }
    };
}
