/*
 * Holds one ad record, filled field by field through setters or all at once by setInfo from a
 * pipe-separated string. The id is not part of that string and is set separately.
 */
package com.veltalio;

public class MyAd {
	private String strTitle;
	private String strDes;
	private String strLang;
	private int iPercent;
	private int iType;
	private String strImgUrl;
	private String strText;
	private String strPackage;
	private String strReq;
	private int iId;

	public MyAd() {

	}

	public int getId() {
		return iId;
	}

	public void setId(int id) {
		this.iId = id;
	}

	public int getType() {
		return iType;
	}

	public void setType(int type) {
		this.iType = type;
	}
	
	public int getPercent(){
		return iPercent;
	}
	
	public void setPercent(int percent){
		this.iPercent=percent;
	}
	
	public String getLang() {
		return strLang;
	}

	public void setLang(String lang) {
		this.strLang = lang;
	}

	public String getImgUrl() {
		return strImgUrl;
	}

	public void setImgUrl(String imgurl) {
		this.strImgUrl = imgurl;
	}

	public String getDes() {
		return strDes;
	}

	public void setDes(String des) {
		this.strDes = des;
	}

	public String getTitle() {
		return strTitle;
	}

	public void setTitle(String title) {
		this.strTitle = title;
	}
	
	public String getText() {
		return strText;
	}

	public void setText(String text) {
		this.strText = text;
	}
	
	
	public String getPackage() {
		return strPackage;
	}

	public void setPackage(String pkg) {
		this.strPackage = pkg;
	}
	
	public String getReqPkg() {
		return strReq;
	}

	public void setReqPkg(String pkg) {
		this.strReq = pkg;
	}
	
	/**
	 * Returns false for null input or a field count other than nine, and then changes no field. A
	 * non-numeric type or percent throws NumberFormatException. A bad percent fails after the
	 * first eight fields are already set. For example, "1|es|img|txt|title|des|pkg|req|30" gives
	 * type 1 and percent 30.
	 */
	public boolean setInfo(String info){
		
		boolean valid=true;
		
		if (info!=null){
			// split treats its argument as a regular expression, hence the escape. Trailing empty
			// fields are dropped, so an empty last field yields eight parts and is rejected.
			String[] parts = info.split("\\|"); // escape |
		
			if (parts.length==9){			
			
				setType(Integer.parseInt(parts[0]));
				setLang(parts[1]);
				setImgUrl(parts[2]);
				setText(parts[3]);
				setTitle(parts[4]);
				
				setDes(parts[5]);
				setPackage(parts[6]);
				setReqPkg(parts[7]);
				setPercent(Integer.parseInt(parts[8]));
			}else{
				valid=false;
			}
		}else {
			valid=false;
		}
		
		return valid;
			
		
	}
	
	
}
