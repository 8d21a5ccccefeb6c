/*
 * Manages an SQLite database named AlarmsDB with two tables: alarms, which holds one row per
 * Alarm, and setting, which holds name/value pairs. onCreate builds both tables and seeds six
 * setting rows. The add, get, update and delete methods each open the database through the helper,
 * then map Alarm or SettingValue fields to columns by the KEY_ constants. Reads go through a
 * cursor whose column positions follow the CREATE TABLE order. Methods that change rows close the
 * database when they finish. Read methods leave it open.
 */
package com.veltalio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class MySQLiteHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this number makes onUpgrade run on existing installs. That drops both tables and
	 * recreates them from scratch.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "AlarmsDB";
	/**
	 * Lower-case names here and upper-case names in CREATE TABLE refer to the same tables, because
	 * SQLite table names are case-insensitive.
	 */
	private static final String TABLE_ALARMS = "alarms";
	private static final String TABLE_SETTING = "setting";

	private static final String KEY_ID = "id";
	private static final String KEY_TITLE = "title";
	private static final String KEY_NAMES = "names";
	private static final String KEY_SMS = "sms";
	private static final String KEY_TLOCATION = "tlocation";
	private static final String KEY_LOCATION = "location";
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_DISTANCE = "distance";
	private static final String KEY_STATUS = "status";
	private static final String KEY_TYPE = "type";

	private static final String KEY_SETTINGS_ID = "id";
	private static final String KEY_SETTINGS_NAMES = "name";
	private static final String KEY_SETTINGS_VALUES = "value";
	
	/**
	 * Matches the fixed id 6 given to the rate_app row seeded in onCreate.
	 * getSetting(DB_KEYID_RATE_APP) therefore reads that row.
	 */
	public static final int DB_KEYID_RATE_APP = 6;
	public static final String DB_KEYNAME_RATE_APP = "rate_app";
	
	/**
	 * Column order is the CREATE TABLE order, so cursor index 0 is id, index 7 is distance and
	 * index 9 is type. The get methods rely on these positions.
	 */
	private static final String[] COLUMNS_ALARMS = {KEY_ID,KEY_TITLE,
		KEY_NAMES,KEY_SMS,KEY_TLOCATION,KEY_LOCATION, KEY_MESSAGE,
	KEY_DISTANCE,KEY_STATUS,KEY_TYPE};
	
	private static final String[] COLUMNS_SETTINGS = {KEY_SETTINGS_ID,KEY_SETTINGS_NAMES
	,KEY_SETTINGS_VALUES};
	
    /**
     * Passing a null CursorFactory makes SQLiteOpenHelper use the default cursor.
     */
    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite stores every value as TEXT except the id, so numbers such as distance and status
        // are read back as strings.
        String CREATE_SETTING_TABLE = "CREATE TABLE SETTING ( " +
        		"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        		"name TEXT, "+
        		"value TEXT)";

        db.execSQL(CREATE_SETTING_TABLE);
        // The explicit ids 1 to 6 make the seeded settings addressable by id; 6 is rate_app with
        // value '5'.
        db.execSQL("INSERT INTO SETTING VALUES (1,'vibrate','0')");
        db.execSQL("INSERT INTO SETTING VALUES (2,'locked','0')");
        db.execSQL("INSERT INTO SETTING VALUES (3,'extrainfo','1')");
        db.execSQL("INSERT INTO SETTING VALUES (4,'password','')");
        db.execSQL("INSERT INTO SETTING VALUES (5,'panic','0')");
        db.execSQL("INSERT INTO SETTING VALUES (6,'rate_app','5')");

        String CREATE_ALARMS_TABLE = "CREATE TABLE ALARMS ( " +
        		"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        		"title TEXT, "+
        		"names TEXT, "+
        		"sms TEXT, "+
        		"tlocation TEXT, "+
        		"location TEXT, "+
        		"message TEXT, "+
        		"distance TEXT,"+
        		"status TEXT,"+
        		"type TEXT )";

        db.execSQL(CREATE_ALARMS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops both tables, discarding all stored alarms and settings, then rebuilds them with
        // only the seeded defaults.
        db.execSQL("DROP TABLE IF EXISTS ALARMS");
        db.execSQL("DROP TABLE IF EXISTS SETTING");
        onCreate(db);
    }
    
    /**
     * The id is left out of the values, so AUTOINCREMENT assigns a new one. Any id already set on
     * the Alarm is ignored.
     */
    public void addAlarm(Alarm alarm){
    	Log.d("addAlarm", alarm.toString());
    	SQLiteDatabase db = this.getWritableDatabase();
    	
    	 ContentValues values = new ContentValues();
         values.put(KEY_TITLE, alarm.getTitle());
         values.put(KEY_NAMES, alarm.getNames()); 
         values.put(KEY_SMS, alarm.getSms());
         values.put(KEY_TLOCATION, alarm.getTlocation());
    	 values.put(KEY_LOCATION, alarm.getLocation());
         values.put(KEY_MESSAGE, alarm.getMessage());
         values.put(KEY_DISTANCE, alarm.getDistance());
    	 values.put(KEY_STATUS, alarm.getStatus());
         values.put(KEY_TYPE, alarm.getType());
    	
         // insert returns the new row id, or -1 on failure. That result is not kept.
         db.insert(TABLE_ALARMS, null, values);
         db.close();
    }

    /**
     * Inserts a new name/value row with an auto-assigned id. Nothing prevents a second row with
     * the same name.
     */
    public void addSetting(SettingValue setting){
    	SQLiteDatabase db = this.getWritableDatabase();
    	
    	 ContentValues values = new ContentValues();
         values.put(KEY_SETTINGS_NAMES, setting.getName());
         values.put(KEY_SETTINGS_VALUES, setting.getValue());

    	 db.insert(TABLE_SETTING, null, values);
         db.close();
    }
    
    /**
     * Returns the alarm with the given id. With no matching row, the cursor has no current row and
     * getString throws.
     */
    public Alarm getAlarm(int id){
    	SQLiteDatabase db = this.getReadableDatabase();
    	
        Cursor cursor = db.query(TABLE_ALARMS, COLUMNS_ALARMS, 
                " id = ?",
                new String[] { String.valueOf(id) },
                null, null, null, null);
        // moveToFirst positions the cursor on the single matching row before the columns are read
        // by index.
        if (cursor != null)
            cursor.moveToFirst();
        
        Alarm alarma = new Alarm();
        
        alarma.setId(Integer.parseInt(cursor.getString(0)));
        alarma.setTitle(cursor.getString(1));
        alarma.setNames(cursor.getString(2)); 
        alarma.setSms(cursor.getString(3));
        alarma.setTlocation(cursor.getString(4));
        alarma.setLocation(cursor.getString(5));
        alarma.setMessage(cursor.getString(6));
        // Distance is stored as text and parsed back. Text that is not an integer throws
        // NumberFormatException.
        alarma.setDistance(Integer.parseInt(cursor.getString(7)));
        alarma.setStatus(cursor.getString(8));
        alarma.setType(cursor.getString(9));
        cursor.close();
         
        return alarma;
    }
    
    /**
     * Reads only the first row whose type is 'PANIC'. This needs at least one such row;
     * check_exist_Panic reports how many exist.
     */
    public Alarm getPanicAlarm(){
    	SQLiteDatabase db = this.getReadableDatabase();
    	
        Cursor cursor = db.query(TABLE_ALARMS, COLUMNS_ALARMS, 
                " type = 'PANIC'",
                null, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        
        Alarm alarma = new Alarm();
        
        alarma.setId(Integer.parseInt(cursor.getString(0)));
        alarma.setTitle(cursor.getString(1));
        alarma.setNames(cursor.getString(2)); 
        alarma.setSms(cursor.getString(3));
        alarma.setTlocation(cursor.getString(4));
        alarma.setLocation(cursor.getString(5));
        alarma.setMessage(cursor.getString(6));
        alarma.setDistance(Integer.parseInt(cursor.getString(7)));
        alarma.setStatus(cursor.getString(8));
        alarma.setType(cursor.getString(9));
        cursor.close();
         
        return alarma;
    }
    
    /**
     * Looks up a setting by its numeric id, for example 6 for rate_app. A missing id makes
     * getString throw.
     */
    public SettingValue getSetting(int id){
    	SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_SETTING, COLUMNS_SETTINGS, 
                " id = ?",
                new String[] { String.valueOf(id) },
                null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        
        SettingValue setting = new SettingValue();
        
        setting.setId(Integer.parseInt(cursor.getString(0)));
        setting.setName(cursor.getString(1));
        setting.setValue(cursor.getString(2));
        cursor.close();
        
        return setting;
    }
    
    /**
     * Counts rows whose status text is '1'. COUNT(*) always returns exactly one row, so reading
     * index 0 after moveToFirst is valid even when the table is empty, giving 0.
     */
    public int get_cant_actives_alarms(){
    	String query = "SELECT COUNT(*) FROM alarms WHERE STATUS='1'";

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null)
            cursor.moveToFirst();

        int count = Integer.parseInt(cursor.getString(0));
        cursor.close();
        return count;
        
    }
    
    /**
     * Same count as above, for status '2'.
     */
    public int get_cant_in_progress_alarms(){
    	String query = "SELECT COUNT(*) FROM alarms WHERE STATUS='2'";

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null)
            cursor.moveToFirst();

        int count = Integer.parseInt(cursor.getString(0));
        cursor.close();
        return count;
        
    }
    
    /**
     * Returns the number of rows with type 'PANIC', 0 when there are none.
     */
    public int check_exist_Panic(){
    	String query = "SELECT COUNT(*) FROM alarms WHERE TYPE='PANIC'";

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null)
            cursor.moveToFirst();

        int count = Integer.parseInt(cursor.getString(0));
        cursor.close();
        return count;
        
    }
    
    /**
     * Builds one Alarm per row whose status is '1'. The list is empty when moveToFirst finds no
     * rows.
     */
    public List<Alarm> get_actives_alarms(){
    	List<Alarm> alarmas = new LinkedList<Alarm>();

        String query = "SELECT * FROM alarms WHERE STATUS='1'";

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        Alarm alarma = null;
        // The do/while reads the first row before advancing, so a single-row result yields one
        // element.
        if (cursor.moveToFirst()) {
            do {
                alarma = new Alarm();
                alarma.setId(Integer.parseInt(cursor.getString(0)));
                alarma.setTitle(cursor.getString(1));
                alarma.setNames(cursor.getString(2));
                alarma.setSms(cursor.getString(3));
                alarma.setTlocation(cursor.getString(4));
                alarma.setLocation(cursor.getString(5));
                alarma.setMessage(cursor.getString(6));
                alarma.setDistance(Integer.parseInt(cursor.getString(7)));
                alarma.setStatus(cursor.getString(8));
                alarma.setType(cursor.getString(9));

                alarmas.add(alarma);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return alarmas;	
    }
    
    public List<Alarm> getAllAlarms() {
        List<Alarm> alarmas = new LinkedList<Alarm>();
        
        // Orders by the type text descending, so rows sharing a type come out together.
        String query = "SELECT  * FROM alarms ORDER BY TYPE desc";
 
        SQLiteDatabase db = this.getWritableDatabase();
        
        Cursor cursor = db.rawQuery(query, null);
 
        Alarm alarma = null;
        if (cursor.moveToFirst()) {
            do {
            	alarma = new Alarm();
            	alarma.setId(Integer.parseInt(cursor.getString(0)));
            	alarma.setTitle(cursor.getString(1));
            	alarma.setNames(cursor.getString(2)); 
            	alarma.setSms(cursor.getString(3));
            	alarma.setTlocation(cursor.getString(4));
            	alarma.setLocation(cursor.getString(5));
            	alarma.setMessage(cursor.getString(6));
            	alarma.setDistance(Integer.parseInt(cursor.getString(7)));
            	alarma.setStatus(cursor.getString(8));
            	alarma.setType(cursor.getString(9));
            	
                alarmas.add(alarma);
            } while (cursor.moveToNext());
        }
        cursor.close();
        
        Log.d("getAllAlarms()", alarmas.toString());
 
        return alarmas;
    }
    
    /**
     * Returns every setting row, including the six seeded ones, in the order SQLite returns them.
     */
    public List<SettingValue> getAllSetting() {
        List<SettingValue> settinglist = new LinkedList<SettingValue>();
 
        String query = "SELECT  * FROM setting";
 
        SQLiteDatabase db = this.getWritableDatabase();
        
        Cursor cursor = db.rawQuery(query, null);
 
        SettingValue setting = null;
        if (cursor.moveToFirst()) {
            do {
            	setting = new SettingValue();
            	setting.setId(Integer.parseInt(cursor.getString(0)));
            	setting.setName(cursor.getString(1));
            	setting.setValue(cursor.getString(2)); 
            	
            	settinglist.add(setting);
            } while (cursor.moveToNext());
        }
        cursor.close();
 
        return settinglist;
    }
    
    /**
     * Matches on the alarm's id and overwrites every other column. The return value is the number
     * of rows changed, 0 when the id does not exist.
     */
    public int updateAlarma(Alarm alarma) {

        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, alarma.getTitle());
        values.put(KEY_NAMES, alarma.getNames()); 
        values.put(KEY_SMS, alarma.getSms());
        values.put(KEY_TLOCATION, alarma.getTlocation());
   	    values.put(KEY_LOCATION, alarma.getLocation());
        values.put(KEY_MESSAGE, alarma.getMessage());
        values.put(KEY_DISTANCE, alarma.getDistance());
   	    values.put(KEY_STATUS, alarma.getStatus());
        values.put(KEY_TYPE, alarma.getType());
        
        int i = db.update(TABLE_ALARMS, 
                values, 
                KEY_ID+" = ?", 
                new String[] { String.valueOf(alarma.getId()) });
 
        db.close();
 
        return i;
    }
    
    /**
     * Deletes every alarm whose type equals this alarm's type, not only the row with this alarm's
     * id.
     */
    public void deletePanicAlarma(Alarm alarma) {

        SQLiteDatabase db = this.getWritableDatabase();
 
                db.delete(TABLE_ALARMS, 
                KEY_TYPE+" = ?", 
                new String[] { String.valueOf(alarma.getType()) });
 
    }
    
    /**
     * Replaces rather than updates. All rows with the alarm's type are deleted and the alarm is
     * inserted as a new row, so it gets a new id.
     */
    public void updatePanicAlarma(Alarm alarma) {

        SQLiteDatabase db = this.getWritableDatabase();
        
        // Runs before the insert, so the newly inserted row is not removed by this delete.
        deletePanicAlarma(alarma);
        
        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, alarma.getTitle());
        values.put(KEY_NAMES, alarma.getNames()); 
        values.put(KEY_SMS, alarma.getSms());
        values.put(KEY_TLOCATION, alarma.getTlocation());
   	    values.put(KEY_LOCATION, alarma.getLocation());
        values.put(KEY_MESSAGE, alarma.getMessage());
        values.put(KEY_DISTANCE, alarma.getDistance());
   	    values.put(KEY_STATUS, alarma.getStatus());
        values.put(KEY_TYPE, alarma.getType());
        
        db.insert(TABLE_ALARMS, null, values);
        db.close();
    }
    
    /**
     * Returns the value of the first setting row with this name. A name that is not present makes
     * getString throw.
     */
    public String get_setting_value(String name){
    	
    	String query = "SELECT value FROM setting WHERE name=?";

        SQLiteDatabase db = this.getWritableDatabase();

        // The name is bound as a parameter instead of being concatenated into the SQL text.
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(name) });

        if (cursor != null)
            cursor.moveToFirst();

        String value = cursor.getString(0);
        cursor.close();

        return value;
        
    }
    
    /**
     * Matches on name, not id, and changes only the value column. If several rows share the name,
     * all of them are updated, and the count returned reflects that.
     */
    public int updateSetting(SettingValue setting) {

        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_SETTINGS_VALUES, setting.getValue());
 
        int i = db.update(TABLE_SETTING, 
                values, 
                KEY_SETTINGS_NAMES+" = ?", 
                new String[] { String.valueOf(setting.getName()) }); 
 
        db.close();
 
        return i;
    }
    
    /**
     * Removes the single row whose id equals the alarm's id. An unknown id deletes nothing.
     */
    public void deleteAlarm(Alarm alarma) {

        SQLiteDatabase db = this.getWritableDatabase();
 
                db.delete(TABLE_ALARMS, 
                KEY_ID+" = ?", 
                new String[] { String.valueOf(alarma.getId()) });
                
        db.close();
 
        Log.d("deleteAlarm", alarma.toString());
 
    }
    
    /**
     * Removes a row from the setting table, matched by the setting's id.
     */
    public void deleteSetting(SettingValue setting) {

        SQLiteDatabase db = this.getWritableDatabase();
 
                db.delete(TABLE_SETTING, 
                KEY_SETTINGS_ID+" = ?", 
                new String[] { String.valueOf(setting.getId()) });
                
        db.close();
 
    }
    
    /**
     * Empties the alarms table but keeps its schema.
     */
    public void deleteAlarms() {
        SQLiteDatabase db = this.getWritableDatabase();

       	db.delete(TABLE_ALARMS,null,null);
        
        db.close();

    }
    
    /**
     * Removes every setting row, including the seeded defaults. get_setting_value then throws for
     * any name until rows are added again.
     */
    public void deleteSetting() {
        SQLiteDatabase db = this.getWritableDatabase();

       	db.delete(TABLE_SETTING,null,null);
        
        db.close();
    }

}
