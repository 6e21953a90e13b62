/*
 * Checks usernames and passwords against sign-in rules and tracks each user's password expiry. It
 * uses settings read once, at construction, from the "/bean/shared/signin" folder of the default
 * MetaStore and kept as strings. Each validate call builds a new messages vector, so
 * getValidationMessages reports only the most recent validation. Expiry is a Date document
 * "PasswordExpirationDate" in a per-user folder: setUserMustChangePassword deletes it or writes a
 * new date, and getUserMustChangePassword compares it with the current time. Numeric settings are
 * parsed on every use, so a non-numeric stored value throws NumberFormatException there.
 */
package com.nortafen.hef.util;

import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class SigninFunctions {
    private String visualFieldLength,
                   usernameLengthMinimum,
                   usernameLengthMaximum,
                   usernameInvalidCharacters,
                   passwordLengthMinimum,
                   passwordOnlyAlphaChars,
                   passwordStartsWithLetter,
                   passwordExpires,
                   passwordExpiresInterval;

    private Date userPasswordDate = null;
    private String[] validationMessages = null;
    /**
     * Stays null until the first validate call.
     */
    private Vector messages = null;


    public SigninFunctions() {
        getMetaStoreValidationValues();
    }

    /**
     * A missing document, or one that does not hold a Date, returns true, so a user with no stored
     * expiry must change the password. A stored date counts only when PasswordExpires is exactly
     * "true"; the comparison is case-sensitive.
     */
    public boolean getUserMustChangePassword(String userID){
        MetaStoreFolder userInformationFolder = MetaStore.getDefaultMetaStoreRootFolder().getFolder( "/users/" + "user_" + userID, true);
        MetaStoreDocument userPasswordDateDocument =  userInformationFolder.getDocument("PasswordExpirationDate", true);

        Object object = userPasswordDateDocument.getObject();
        if ( object != null & object instanceof Date){

            userPasswordDate = (Date)object;
            if ( passwordExpires.equals("true") ) {
			    Date currentDate = Calendar.getInstance().getTime();
			    if ( userPasswordDate.before( currentDate )) return true;
			    else return false;
            } else return false;
        } else return true;
    }

    /**
     * Passing true deletes the expiry document, so the next getUserMustChangePassword returns
     * true. Passing false writes a new expiry date.
     */
    public void setUserMustChangePassword(String userID, boolean changePassword){
        MetaStoreFolder userInformationFolder = MetaStore.getDefaultMetaStoreRootFolder().getFolder( "/users/" + "user_" + userID, true);

   		if ( changePassword ) {
            userInformationFolder.getDocument("PasswordExpirationDate", true).delete();
   		} else {
    		Calendar cal = Calendar.getInstance();
    		// 2 is the value of Calendar.MONTH, so an interval of "6" sets the expiry six months
    		// from now.
    		int monthField = 2;
    		cal.add( monthField, Integer.parseInt( passwordExpiresInterval ));
   			userPasswordDate = cal.getTime();
            userInformationFolder.storeDocument("PasswordExpirationDate", userPasswordDate);
   		}
    }

    /**
     * One message is added for each forbidden character found, so a username with two different
     * forbidden characters gets the same text twice. Length limits are inclusive: with a minimum
     * of 3, "ab" fails.
     */
    public boolean validateUsernameFormat( String username ){
        messages = new Vector();
        boolean usernameValid = true;
        for (int i = 0; i < usernameInvalidCharacters.length(); i++) {
            char c = usernameInvalidCharacters.charAt(i);
            if (username.indexOf(c) > -1) {
                usernameValid = false;
                messages.add("Username must not contain the following characters: " + usernameInvalidCharacters );
            }
        }

        if ( username.length() < Integer.parseInt( usernameLengthMinimum )){
            usernameValid = false;
            messages.add("Please enter a Username with a minimum length of " + usernameLengthMinimum);
        }

        if ( username.length() > Integer.parseInt( usernameLengthMaximum )){
            usernameValid = false;
            messages.add("Please enter a Username no greater than " + usernameLengthMaximum + " characters");
        }

        if (usernameValid)
            messages.add("Username validation complete");

        return usernameValid;
    }

    /**
     * A null password returns at once with only the minimum-length message. The username
     * comparison ignores case. With the default settings, "1abc" passes the length and
     * alphanumeric checks but fails the first-letter check.
     */
    public boolean validatePasswordFormat( String username, String password ){
        messages = new Vector();
        boolean passwordValid = true;

        if (password == null) {
            passwordValid = false;
            messages.add("Minimum password length is " + passwordLengthMinimum );
            return passwordValid;
        }

        if ( password.length() < Integer.parseInt( passwordLengthMinimum )){
            passwordValid = false;
            messages.add("Minimum password length is " + passwordLengthMinimum );
        }

        if ( password.equalsIgnoreCase( username )) {
            passwordValid = false;
            messages.add("Your password may not be the same as your username");
        }

        if (passwordOnlyAlphaChars.equals("true")) {
            for (int i = 0; i < password.length(); i++) {
                if (!(Character.isLetterOrDigit( password.charAt(i) ))) {
                    passwordValid = false;
                    messages.add("Password characters must be alphanumeric");
                    break;
                }
            }
        }

        // The length guard keeps charAt(0) from throwing on an empty password, which can pass the
        // length check when the minimum is 0.
        if (passwordStartsWithLetter.equals("true") &&
            password != null &&
            password.length() > 0 &&
            !(Character.isLetter( password.charAt(0) ))) {
            passwordValid = false;
            messages.add("Password must begin with a letter");
        }

        if (passwordValid)
            messages.add("Password validation complete");

        return passwordValid;
    }


    /**
     * The placeholder appears only before any validate call, since every validate call adds at
     * least one message.
     */
    public String[] getValidationMessages(){
        if ( messages != null && messages.size() > 0){
            validationMessages = new String[messages.size()];
            for (int i = 0; i < messages.size(); i++) {
                validationMessages[i] = (String)messages.get(i);
            }
        } else {
            validationMessages = new String[1];
            validationMessages[0] = "No validation messages";
        }
        return validationMessages;
    }

    /**
     * Boolean.valueOf accepts "true" in any letter case, whereas validatePasswordFormat compares
     * with "true" exactly. The last two hints are always present.
     */
    public String[] getPasswordHints() {
        Vector hints = new Vector();
        if( Boolean.valueOf(passwordOnlyAlphaChars)){
            hints.add( "Password must consist of only alphanumeric characters");
        }
        if( Boolean.valueOf( passwordStartsWithLetter )){
            hints.add( "Password must start with a letter");
        }
        hints.add( "Minimum password length is " + passwordLengthMinimum + " characters");
        hints.add( "Password may not be the same as your username");

        String[] hintArray = new String[hints.size()];
        for (int i = 0; i < hints.size(); i++) {
            hintArray[i] = (String) hints.get(i);
        }

        return hintArray;
    }



    private void getMetaStoreValidationValues() {
        MetaStoreFolder Signin_Maintenance_Folder = MetaStore.getDefaultMetaStoreRootFolder().getFolder( "/bean/shared/signin", true);
        // When the folder is null, every setting field stays null.
        if ( null != Signin_Maintenance_Folder ) {

            visualFieldLength = Signin_Maintenance_Folder.getProperty( "VisualFieldLength", "40");
            usernameLengthMinimum = Signin_Maintenance_Folder.getProperty( "UsernameLengthMinimum", "3" );
            usernameLengthMaximum = Signin_Maintenance_Folder.getProperty( "UsernameLengthMaximum", "30" );
            usernameInvalidCharacters = Signin_Maintenance_Folder.getProperty( "UsernameInvalidCharacters", "" );
            passwordLengthMinimum = Signin_Maintenance_Folder.getProperty( "PasswordLengthMinimum", "3" );
            passwordOnlyAlphaChars = Signin_Maintenance_Folder.getProperty( "PasswordOnlyAlphaChars", "true" );
            passwordStartsWithLetter = Signin_Maintenance_Folder.getProperty( "PasswordStartsWithLetter", "true" );
            passwordExpires = Signin_Maintenance_Folder.getProperty( "PasswordExpires", "true" );
            passwordExpiresInterval = Signin_Maintenance_Folder.getProperty( "PasswordExpiresInterval", "6" );
        }
    }

    public int getAdminVisualFieldLength(){
        return Integer.parseInt( visualFieldLength );
    }

    public int getAdminUsernameLengthMaximum() {
        return Integer.parseInt( usernameLengthMaximum );
    }

    public int getAdminUsernameLengthMinimum() {
        return Integer.parseInt( usernameLengthMinimum );
    }

    public String getAdminUsernameInvalidCharacters(){
        return usernameInvalidCharacters;
    }

    public int getAdminPasswordLengthMinimum() {
        return Integer.parseInt( passwordLengthMinimum );
    }

    public boolean getAdminPasswordAllowOnlyAlphaCharacters() {
        // Boolean.valueOf returns false for null or for any text other than "true" in some letter
        // case.
        return Boolean.valueOf( passwordOnlyAlphaChars );
    }

    public boolean getAdminPasswordMustStartWithLetter() {
       return Boolean.valueOf( passwordStartsWithLetter );
    }

    public boolean getAdminPasswordExpires() {
        return Boolean.valueOf( passwordExpires );
    }

    public int getAdminPasswordExpiresInterval(){
        return Integer.parseInt( passwordExpiresInterval );
    }
}
