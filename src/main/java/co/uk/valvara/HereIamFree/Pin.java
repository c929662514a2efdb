/*
 * Holds one pin's position, accuracy, name, contact details, message and flag settings.
 */
package co.uk.valvara.HereIamFree;

public class Pin {
	String name;
	String phone;
	int howOften;
	String message;
	Boolean used;
	Double longitude;
	Double latitude;
	Double accuracy;
	Boolean posmess;
	Boolean entmess;
	Boolean leavemess;
	Boolean warnmess;
	String warntime;
	int messtype;
	public Pin() {}
	/**
	 * Each flag arrives as a Double that means true only when it equals exactly 1, so 0.0 and 2.0
	 * both give false; howOften and messtype are truncated, so 15.9 becomes 15. Unboxing a null
	 * Double here throws NullPointerException.
	 */
	public Pin(double newlatitude,double newlongitude,String newName,String newPhone, String newMessage, Double newOften, Double shallIuse,Double newposmess,Double newmtype, Double newentmess,Double newleavemess,Double newwarn,String newtime,Double newaccuracy) {
		name = newName;
		phone = newPhone;
		howOften = newOften.intValue();
		message = newMessage;
		if(shallIuse == 1) {
			used = true;
		}
			else {
			used = false;
		}
		longitude =  newlongitude;
		latitude = newlatitude;
		accuracy = newaccuracy;
		if(newposmess == 1) {
			posmess=true;
		} else {
			posmess=false;
		}
		if(newentmess == 1) {
			entmess=true;
		} else {
			entmess=false;
		}
		if(newleavemess == 1) {
			leavemess=true;
		} else {
			leavemess=false;
		}
		if(newwarn == 1) {
			warnmess=true;
		} else {
			warnmess=false;
		}	
		warntime= newtime;
		messtype = newmtype.intValue();
	}
}
