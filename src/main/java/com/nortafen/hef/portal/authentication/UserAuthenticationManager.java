/*
 * Drives a remote security service through a challenge-response handshake and then manages
 * subjects, their credentials (attribute/value Property pairs) and passwords with the ticket that
 * authentication returns. init starts a handshake and stores its session id, challenge and
 * certificate in fields. authenticate, getTicket and changePassword prepend that stored challenge
 * to a password and encode it through pwencrypt, using the current encmode and key. The private
 * overloads take command-line style String arrays (two leading entries that are skipped, then
 * keyword/value pairs) and parse them, while the public overloads take plain arguments. Most
 * failures print to standard error and end the JVM through System.exit(1), and the no-argument
 * constructor runs a scripted end-to-end sequence through testAll.
 */
package com.nortafen.hef.portal.authentication;

import com.nortafen.security.client.AuthenticationResult;
import com.nortafen.security.client.EncryptionUtil;
import com.nortafen.security.client.InitializationResult;
import com.nortafen.security.client.Property;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Holds one handshake at a time: each successful init replaces session_id, challenge and cert, so
 * later calls that read them act on the latest handshake.
 */
public class UserAuthenticationManager {

    /**
     * Application name used by the no-argument constructor and by testAll when authenticating.
     */
    public final String app = "PORTAL";
    public final String adminSub = "ADMIN, PASSWORD";
    /**
     * Admin credentials that the no-argument constructor passes to getTicket to fill adminTicket.
     */
    public final String adminUser = "authenticator";
    public final String adminPass = "checker";
    public final String tempPass = "0000";

    /**
     * Authentication state copied from the last result getTicket received; stays -1 until one
     * arrives.
     */
    public int state = -1;
    /**
     * Additional information text from the last result getTicket received.
     */
    public String addition_info = "";
    /**
     * Static, so it is shared by all instances, and each no-argument construction overwrites it.
     */
    private static String adminTicket;

    private PortalSimpleClient s_client;

    /**
     * Set by init from the handshake result; a failed init leaves the previous values in place.
     */
    private String session_id;
    private String challenge;
    private byte[] cert = null;
    /**
     * Selects the pwencrypt branch, where 0 sends the password bytes with no encoding step;
     * changed through setMode.
     */
    private int encmode = 0;
    /**
     * Encoded key text that pwencrypt decodes for the symmetric modes; changed through setKey.
     */
    private String key = "";
    /**
     * Endpoint used only by the no-argument constructor; the String constructor passes its own
     * parameter instead.
     */
    private String url = "http://localhost:8001/security/servlet/rpcrouter";
    
    /**
     * Date pattern for password expiry values; getDateFormatter may replace it from configuration,
     * and the new pattern then stays for later calls.
     */
    private String format = "yyyyMMddHHmmss";

    /**
     * Starts a handshake in mode 0, fetches the admin ticket into the static field, then runs the
     * scripted testAll sequence, which can end the JVM.
     */
    public UserAuthenticationManager() {                
        s_client = new PortalSimpleClient(url);
        
        String subject = "subject";
        String user = "sampleuser";
        String pass = "PASSWORD_PLACEHOLDER";
        String firstname = "Sample";
        String lastname = "User";
        // init has to come first, because getTicket reads the challenge, session_id and cert that
        // init stores.
        this.init("0");
        adminTicket = getTicket(app, adminUser, adminPass);
        // testAll opens its own handshakes with encmode instead of reusing the one from init.
        testAll("authenticator", app, "checker");
    }

    /**
     * Creates only the client; init must run before authenticate, getTicket or changePassword,
     * because they read the handshake fields it sets.
     */
    public UserAuthenticationManager(String url) {
        s_client = new PortalSimpleClient(url);
    }

    /**
     * Runs the scripted sequence through the no-argument constructor, with a marker line printed
     * before and after it.
     */
    public static void main(String[] args) {
        System.out.println("test7");
        new UserAuthenticationManager();
        System.out.println("test8");

    }

    /**
     * Parses emode as an integer and starts a handshake with it. A parse failure or a remote
     * failure is printed and leaves the earlier handshake fields unchanged. The parsed mode only
     * goes to the server; pwencrypt keeps using encmode.
     */
    public void init(String emode) {
        int mode;
        InitializationResult ir = null;
        try {
            mode = Integer.parseInt(emode);
            ir = s_client.initAuthentication(mode);
        } catch (Exception ex) {
            System.err.println("Exception during init:\n" + ex.toString());
        }

        // ir is still null here when the parse or the remote call threw.
        if (ir != null) {
            session_id = ir.getSessionIdentifier();
            challenge = ir.getChallenge();
            cert = ir.getCert();
        }
    }

    /**
     * Scripted walk-through: it authenticates the admin, then creates subject doe,john, lists and
     * searches subjects, gives the subject credentials, resets and changes its password, removes
     * an attribute, reads credentials back, and finally removes the subject. Each step builds the
     * same String array a command line would, so the private parsers are exercised. Failures are
     * printed and end the JVM through System.exit(1).
     */
    private void testAll(String adminuser, String adminapp, String adminpw) {
        System.out.println("initAuthentication encryption " + encmode);
        InitializationResult ir = null;
        try {
            ir = s_client.initAuthentication(encmode);
        } catch (Exception e) {
            System.err.println("Exception during initAuthentication:\n"
                    + e.toString());
            System.exit(1);
        }

        System.out.println("Initialized:" + ir);
        System.out.println("Authenticate admin user " + adminuser);
        // This local challenge shadows the field, so the handshake stored by init is left alone;
        // cert, however, is the field and gets overwritten here.
        String challenge = ir.getChallenge();
        cert = ir.getCert();
        AuthenticationResult ar = null;
        try {
            // The challenge and the session id both come from the same handshake result ir, and
            // the challenge is prefixed to the password before encoding.
            ar = s_client.authenticate(adminapp, adminuser, pwencrypt(challenge
                    + adminpw, encmode, key, cert), ir.getSessionIdentifier());
        } catch (Exception e) {
            System.err.println("Exception during authenticate:\n"
                    + e.toString());
            System.exit(1);
        }
        System.out.println("Authenticated:" + ar);
        String admintix = ar.getTicket();

        System.out.println("add new user doe,john");
        // Layout expected by add: entries 0 and 1 are skipped by the parser, then the subject pair
        // and the ticket pair follow.
        String[] parms = { "url", "add", "subject", "doe,john", "ticket",
                admintix };
        add(parms);

        System.out.println("getAll lists all users");
        String[] parms1 = { "url", "getAll", "ticket", admintix };
        getAll(parms1);

        System.out
                .println("use putCredential to give doe,john some attributes");
        // The APPLICATION/USER values set here (app, djohn) are the ones the later authenticate
        // call for doe,john uses.
        String[] parms2 = { "url", "putCredential", "subject", "doe,john",
                "ticket", admintix, "APPLICATION", app, "USER", "djohn",
                "AccountHolderFirstName", "Johnathan", "AccountHolderLastName",
                "Doe" };
        putCredential(parms2);

        System.out
                .println("findSubject finds matches for AccountHolderFirstName=Jo.*");
        String[] parms3 = { "url", "findSubject", "ticket", admintix,
                "AccountHolderFirstName", "Jo.*" };
        findSubject(parms3);

        System.out.println("use admin method to reset doe,john password");
        // padmin strips url and admin, so the admin call receives the seven entries from
        // -resetpassword onward.
        String[] parms4 = { "url", "admin", "-resetpassword", "-userid",
                "doe,john", "-newpassword", "hacking4fun", "-ticket", admintix };
        padmin(parms4);

        System.out.println("get doe,john returns his details");
        String[] parms5 = { "url", "get", "subject", "doe,john", "ticket",
                admintix };
        get(parms5);

        System.out.println("authenticate doe,john");
        try {
            // Each authentication in this sequence starts its own handshake and uses that
            // handshake's challenge and session id.
            ir = s_client.initAuthentication(encmode);
        } catch (Exception e) {
            System.err.println("Exception during initAuthentication:\n"
                    + e.toString());
            System.exit(1);
        }
        challenge = ir.getChallenge();
        cert = ir.getCert();

        try {
            ar = s_client.authenticate(app, "djohn", pwencrypt(challenge
                    + "hacking4fun", encmode, key, cert), ir
                    .getSessionIdentifier());
        } catch (Exception e) {
            System.err.println("Exception during authenticate:\n"
                    + e.toString());
            System.exit(1);
        }
        String usertix = ar.getTicket();

        System.out
                .println("give doe,john a lastname, firstname, email");
        // Sent with the user's own ticket rather than the admin one; the 12 entries give (12-6)/2
        // = 3 properties: email, first name and last name.
        String[] parms6 = { "url", "putCredential", "AccountHolderEmailAddress",
                "johnd@mail.example", "AccountHolderFirstName", "Johnathan",
                "AccountHolderLastName", "Doedeedoe", "ticket", usertix,
                "subject", "doe,john" };
        putCredential(parms6);

        System.out.println("get doe,john returns his details");
        String[] parms7 = { "url", "get", "subject", "doe,john", "ticket",
                admintix };
        get(parms7);

        System.out.println("use changePassword to change the password");
        try {
            ir = s_client.initAuthentication(encmode);
        } catch (Exception e) {
            System.err.println("Exception during initAuthentication:\n"
                    + e.toString());
            System.exit(1);
        }
        challenge = ir.getChallenge();
        cert = ir.getCert();
        // Old and new passwords are encoded with the same challenge and turned into Strings with
        // the platform charset; changePassword converts them back to bytes.
        String opw = new String(pwencrypt(challenge + "hacking4fun", encmode,
                key, cert));
        String npw = new String(pwencrypt(challenge + "fN4H4ck!ng", encmode,
                key, cert));
        // Sixteen entries, the exact length changePassword(String[]) accepts, with the keywords in
        // the order its loop matches them.
        String[] parms8 = { "url", "changePassword", "app", app, "user",
                "djohn", "oldPassword", opw, "newPassword", npw,
                "confirmPassword", npw, "sesId", ir.getSessionIdentifier(),
                "ticket", usertix };
        changePassword(parms8);

        System.out.println("use removeCredential to remove email");
        String[] parms9 = { "url", "removeCredential", "subject", "doe,john",
                "ticket", usertix, "ATTRIBUTE", "AccountHolderEmailAddress" };
        removeCredential(parms9);

        System.out.println("use getCredential to obtain info");
        // Seven entries, so getCredential sizes its request to 7-6 = 1 attribute,
        // AccountHolderLastName.
        String[] parms10 = { "url", "getCredential", "subject", "doe,john",
                "ticket", usertix, "AccountHolderLastName" };
        getCredential(parms10);

        System.out.println("get doe,john returns his details");
        String[] parms11 = { "url", "get", "subject", "doe,john", "ticket",
                admintix };
        get(parms11);

        System.out
                .println("remove is currently a null operation but we try anyway");
        String[] parms12 = { "url", "remove", "subject", "doe,john", "ticket",
                admintix };
        remove(parms12);

        System.out.println("testAll complete");
    }

    /**
     * Chooses the encoding by mode m. 0 returns the plain bytes of p. 1001, 2001, 3001 and 4001
     * pick a symmetric algorithm keyed by the decoded k. 5001 encrypts with RSA using c, the
     * certificate from the handshake. Encrypted results pass through EncryptionUtil.encode and
     * then getBytes. Other values of m fall through to the shared symmetric call below, and any
     * encryption exception ends the JVM.
     */
    private byte[] pwencrypt(String p, int m, String k, byte[] c) {
        String mode = null;
        EncryptionUtil eu = null;
        byte[] ret = null;

        switch (m) {
        case 0:
            // Mode 0 sends the challenge+password text as platform-default bytes, with no
            // encryption or encoding.
            return p.getBytes();
        case 1001:
            mode = "DES";
            break;
        case 2001:
            mode = "DESede";
            break;
        case 3001:
            mode = "BlowFish";
            break;
        case 4001:
            mode = "AES";
            break;
        case 5001:
            // RSA takes the handshake certificate c instead of the configured key k.
            try {
                ret = (EncryptionUtil.encode(EncryptionUtil
                    .encrypt("RSA", p, c))).getBytes();
            } catch (Exception e) {
                System.err.println("Exception:" + e.toString());
                System.exit(1);
            }
            return ret;
        default:
        }
        // Shared path for the symmetric modes: k is decoded into key material, p is encrypted with
        // it, and the result is re-encoded to text.
        try {
            ret = EncryptionUtil.encode(EncryptionUtil.encrypt(mode, p,
                    EncryptionUtil.decode(k))).getBytes();
        } catch (Exception e) {
            System.err.println("Encryption Exception:" + e.toString());
            System.exit(1);
        }
        return ret;
    }

    /**
     * Needs exactly six entries, with the subject pair before the ticket pair. Trace for {url,
     * add, subject, s, ticket, t}: at x=2 "subject" matches, subject takes index 3 and x becomes
     * 4. In the same pass "ticket" matches at index 4, ticket takes index 5 and x becomes 6. The
     * loop increment then gives 7, which ends the loop.
     */
    private void add(String[] args) {

        if (args.length != 6) {
            System.err.println("Wrong number of arguments for add method");
            System.exit(1);
        }
        String subject = null;
        String ticket = null;
        for (int x = 2; x < 6; x++) {
            if (args[x].equals("subject")) {
                subject = args[++x];
                x++;
            }
            if (args[x].equals("ticket")) {
                ticket = args[++x];
                x++;
            }
        }

        // A keyword that never matched leaves its variable null, and that ends the JVM.
        if (subject == null || ticket == null) {
            System.err.println("Not all parameters were specified.");
            System.exit(1);
        }
        try {
            s_client.add(subject, ticket);
        } catch (Exception e) {
            System.err.println("Exception during add:\n" + e.toString());
            System.exit(1);
        }
        System.out.println("add succeeded");
    }

    /**
     * Existence check that calls get on the client, not findSubject. It returns true only when the
     * call completes without an exception and returns a non-null array, so an empty array still
     * counts as found. Failures are printed and reported as false instead of ending the JVM.
     */
    public boolean findSubject(String subject, String ticket) {
        boolean found = true;
        Property[] results = null;
        try {
            results = s_client.get(subject, ticket);
        } catch (Exception ex) {
            found = false;
            System.err.println("Exception during findSubject:\n"
                    + ex.toString());
        }
        if (results == null) {
            found = false;
        }

        return found;
    }

    /**
     * Takes a ticket pair plus attribute/value pairs. props gets one slot per pair after the two
     * leading entries and the ticket pair are removed, which is (length-4)/2. Example: testAll's
     * six entries give (6-4)/2 = 1 property, AccountHolderFirstName with value Jo.*. At x=2 the
     * ticket is taken from index 3; at x=4 the attribute is read and x moves to its value at 5.
     */
    private void findSubject(String[] args) {
        if (args.length < 6) {
            System.err
                    .println("Wrong number of arguments for findSubject method");
            System.exit(1);
        }
        String ticket = null;
        Property[] props = new Property[(args.length - 4) / 2];

        int p = 0;
        for (int x = 2; x < args.length; x++) {
            if (args[x].equals("ticket")) {
                ticket = args[++x];
            }
            else {
                props[p] = new Property();
                // The post-increment reads the attribute and leaves x on its value; the loop
                // increment then moves past that value.
                props[p].setAttribute(args[x++]);
                props[p].setValue(args[x]);
                p++;
            }
        }

        if (ticket == null || props.length < 1) {
            System.err.println("Not all parameters were specified.");
            System.exit(1);
        }

        String[] result = null;
        try {
            result = s_client.findSubject(props, ticket);
        } catch (Exception e) {
            System.err.println("Exception during findSubject:\n"
                    + e.toString());
            System.exit(1);
        }
        if (result == null) {
            System.err.println("findSubject returned null result");
            System.exit(1);
        }
        // Prints each subject entry the service returned.
        for (int x = 0; x < result.length; x++) {
            System.out.println(result[x]);
        }
    }

    /**
     * Same six-entry layout and subject-then-ticket order as add; each returned Property is
     * printed through its toString.
     */
    private void get(String[] args) {
        if (args.length != 6) {
            System.err.println("Wrong number of arguments for get method");
            System.exit(1);
        }
        String subject = null;
        String ticket = null;
        for (int x = 2; x < 6; x++) {
            if (args[x].equals("subject")) {
                subject = args[++x];
                x++;
            }
            if (args[x].equals("ticket")) {
                ticket = args[++x];
                x++;
            }
        }
        if (subject == null || ticket == null) {
            System.err.println("Not all parameters were specified.");
            System.exit(1);
        }

        Property[] result = null;
        try {
            result = s_client.get(subject, ticket);
        } catch (Exception e) {
            System.err.println("Exception during get:\n" + e.toString());
            System.exit(1);
        }
        if (result == null) {
            System.err.println("get returned null result");
            System.exit(1);
        }
        for (int x = 0; x < result.length; x++)
            System.out.println(result[x]);
    }

    /**
     * Same lookup as the array form, without parsing; null arguments or a null result end the JVM.
     */
    public void get(String subject, String ticket) {
        if (subject == null || ticket == null) {
            System.err.println("Not all parameters were specified.");
            System.exit(1);
        }

        Property[] result = null;
        try {
            result = s_client.get(subject, ticket);
        } catch (Exception e) {
            System.err.println("Exception during get:\n" + e.toString());
            System.exit(1);
        }
        if (result == null) {
            System.err.println("get returned null result");
            System.exit(1);
        }
        for (int x = 0; x < result.length; x++)
            System.out.println(result[x]);
    }

    /**
     * Needs exactly four entries, with the ticket keyword at index 2 and its value at index 3; any
     * other placement leaves ticket null and ends the JVM.
     */
    private void getAll(String[] args) {
        if (args.length != 4) {
            System.err.println("Wrong number of arguments for getAll method");
            System.exit(1);
        }
        String ticket = null;
        if (args[2].equals("ticket"))
            ticket = args[3];

        if (ticket == null) {
            System.err.println("Not all parameters were specified.");
            System.exit(1);
        }
        String[] result = null;
        try {
            result = s_client.getAll(ticket);
        } catch (Exception e) {
            System.err.println("Exception during getAll:\n" + e.toString());
            System.exit(1);
        }
        if (result == null) {
            System.err.println("getAll returned null result");
            System.exit(1);
        }
        for (int x = 0; x < result.length; x++) {
            System.out.println(result[x]);
        }
    }

    /**
     * Builds the seven-entry array that the private overload parses, asking for the single
     * attribute attr. It then returns the value of the first returned property whose attribute
     * name equals attr. The private overload ends the JVM on its own failures, so a null return
     * here means no returned property carried that name.
     */
    public String getCredential(String subject, String ticket, String attr) {

        String result = null;
        String[] parms = { "url", "getCredential", "subject", subject,
                "ticket", ticket, attr };

        Property[] props = getCredential(parms);

        if (props != null && props.length > 0) {
            for (int i = 0; i < props.length; i++) {
                if (props[i].getAttribute().equals(attr)) {
                    result = props[i].getValue();
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Any entry that is not a subject or ticket keyword/value becomes a requested attribute with
     * an empty value. props is therefore sized length-6: two leading entries plus four for the two
     * pairs. Example: seven entries give one slot. The service's answer is printed and then
     * returned.
     */
    private Property[] getCredential(String[] args) {
        if (args.length < 7) {
            System.err
                    .println("Wrong number of arguments for getCredential method");
            System.exit(1);
        }
        String subject = null;
        String ticket = null;
        Property[] props = new Property[args.length - 6];

        int p = 0;
        for (int x = 2; x < args.length; x++) {
            if (args[x].equals("subject")) {
                subject = args[++x];
            } else if (args[x].equals("ticket")) {
                ticket = args[++x];
            } else {
                props[p] = new Property();
                props[p].setAttribute(args[x]);
                props[p].setValue("");
                p++;
            }
        }

        if (subject == null || ticket == null || props.length < 1) {
            System.err.println("Not all parameters were specified.");
            System.exit(1);
        }

        Property[] result = null;
        try {
            result = s_client.getCredential(subject, props, ticket);
        } catch (Exception e) {
            System.err.println("Exception during getCredential:\n"
                    + e.toString());
            System.exit(1);
        }
        if (result == null) {
            System.err.println("getCredential returned null result");
            System.exit(1);
        }
        for (int x = 0; x < result.length; x++) {
            System.out.println(result[x]);
        }

        return result;
    }

    /**
     * Uses the challenge, session_id and cert from the last init, with the current encmode and
     * key. Exceptions are printed to standard output and give a null result instead of ending the
     * JVM.
     */
    public AuthenticationResult authenticate(String app, String user,
            String pass) {
        AuthenticationResult result = null;

        String password = this.challenge + pass;

        try {
            result = s_client.authenticate(app, user, pwencrypt(password, encmode, key, cert), this.session_id);
        } catch (Exception ex) {
            System.out.println("Exception has been caught: "
                    + ex.getLocalizedMessage());
        }

        return result;
    }

    /**
     * Sends the same request as authenticate but returns only the ticket, or "*" when no result
     * came back. It also records the state and additional information in the public fields, which
     * keep their old values if the call throws.
     */
    public String getTicket(String app, String user, String pass) {
        String ticket = "*";
        AuthenticationResult result = null;

        String password = this.challenge + pass;

        try {
            result = s_client.authenticate(app, user, pwencrypt(password, encmode, key, cert), this.session_id);
        } catch (Exception ex) {
            System.out.println("Exception has been caught: "
                    + ex.getLocalizedMessage());
        }

        if (result != null) {
            ticket = result.getTicket();
            System.out.println("State = " + result.getState());
            this.state = result.getState();
            System.out.println("Ticket = " + ticket);
            System.out.println("additional info = "+result.getAdditionalInformation());
            this.addition_info = result.getAdditionalInformation();
        }

        return ticket;
    }

    /**
     * Every entry other than the subject and ticket pairs is read as an attribute followed by its
     * value, giving (length-6)/2 slots. Example: testAll's 14 entries with APPLICATION, USER and
     * two name pairs give (14-6)/2 = 4 properties.
     */
    private void putCredential(String[] args) {
        if (args.length < 8) {
            System.err
                    .println("Wrong number of arguments for putCredential method");
            System.exit(1);
        }
        String subject = null;
        String ticket = null;
        Property[] props = new Property[(args.length - 6) / 2];

        int p = 0;
        for (int x = 2; x < args.length; x++) {
            if (args[x].equals("subject")) {
                subject = args[++x];
            } else if (args[x].equals("ticket")) {
                ticket = args[++x];
            } else {
                props[p] = new Property();
                props[p].setAttribute(args[x]);
                props[p].setValue(args[++x]);
                p++;
            }
        }

        if (subject == null || ticket == null || props.length < 1) {
            System.err.println("Not all parameters were specified.");
            System.exit(1);
        }
        try {
            s_client.putCredential(subject, props, ticket);
        } catch (Exception e) {
            System.err.println("Exception during putCredential:\n"
                    + e.toString());
            System.exit(1);
        }
        System.out.println("putCredential succeeded");
    }

    /**
     * Writes four credentials in one call: APPLICATION, USER, first name and last name. It only
     * calls putCredential; creating the subject itself goes through addSubject or add.
     */
    public void addUser(String subject, String ticket, String app,
            String user, String firstName, String lastName) {

        Property[] props = new Property[4];

        props[0] = new Property();
        props[0].setAttribute("APPLICATION");
        props[0].setValue(app);
        props[1] = new Property();
        props[1].setAttribute("USER");
        props[1].setValue(user);
        props[2] = new Property();
        props[2].setAttribute("AccountHolderFirstName");
        props[2].setValue(firstName);
        props[3] = new Property();
        props[3].setAttribute("AccountHolderLastName");
        props[3].setValue(lastName);

        putCredential(subject, props, ticket);
    }

    /**
     * Single-attribute form that wraps one Property and delegates to the shared putCredential.
     */
    public void putCredential(String subject, String ticket, String attr,
            String value) {

        Property[] props = new Property[1];

        props[0] = new Property();
        props[0].setAttribute(attr);
        props[0].setValue(value);

        putCredential(subject, props, ticket);
    }

    /**
     * Shared by the public putCredential forms; null arguments, an empty array or a remote failure
     * end the JVM.
     */
    private void putCredential(String subject, Property[] props, String ticket) {

        if (subject == null || ticket == null || props.length < 1) {
            System.err.println("Not all parameters were specified.");
            System.exit(1);
        }
        try {
            System.out.println("put credential!");
            s_client.putCredential(subject, props, ticket);
        } catch (Exception e) {
            System.err.println("Exception during putCredential:\n"
                    + e.toString());
            System.exit(1);
        }
        System.out.println("putCredential succeeded");
    }

    /**
     * Does nothing when either argument is null. Exceptions are printed and swallowed, so the
     * caller gets no failure signal.
     */
    public void addSubject(String subject, String ticket) {
        if (subject != null && ticket != null) {
            try {
                s_client.add(subject, ticket);
            } catch (Exception ex) {
                System.out.println("Exception has been caught: "
                        + ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Passes both arguments straight to the client without a null check; an exception ends the
     * JVM.
     */
    public void remove(String subject, String ticket) {
        try {
            s_client.remove(subject, ticket);
            System.out.println("remove succeeded");
        } catch (Exception e) {
            System.err.println("Exception during remove:\n" + e.toString());
            System.exit(1);
        }
    }

    /**
     * Same six-entry layout and subject-then-ticket order as add.
     */
    private void remove(String[] args) {
        if (args.length != 6) {
            System.err.println("Wrong number of arguments for remove method");
            System.exit(1);
        }
        String subject = null;
        String ticket = null;
        for (int x = 2; x < 6; x++) {
            if (args[x].equals("subject")) {
                subject = args[++x];
                x++;
            }
            if (args[x].equals("ticket")) {
                ticket = args[++x];
                x++;
            }
        }
        if (subject == null || ticket == null) {
            System.err.println("Not all parameters were specified.");
            System.exit(1);
        }
        try {
            s_client.remove(subject, ticket);
        } catch (Exception e) {
            System.err.println("Exception during remove:\n" + e.toString());
            System.exit(1);
        }
        System.out.println("remove succeeded");
    }

    /**
     * Parses attribute/value pairs the same way putCredential does. Example: testAll's eight
     * entries give (8-6)/2 = 1 property, AccountHolderEmailAddress.
     */
    private void removeCredential(String[] args) {
        if (args.length < 8) {
            System.err
                    .println("Wrong number of arguments for removeCredential method");
            System.exit(1);
        }
        String subject = null;
        String ticket = null;
        Property[] props = new Property[(args.length - 6) / 2];

        int p = 0;
        for (int x = 2; x < args.length; x++) {
            if (args[x].equals("subject")) {
                subject = args[++x];
            } else if (args[x].equals("ticket")) {
                ticket = args[++x];
            } else {
                props[p] = new Property();
                props[p].setAttribute(args[x]);
                props[p].setValue(args[++x]);
                p++;
            }
        }

        if (subject == null || ticket == null || props.length < 1) {
            System.err.println("Not all parameters were specified.");
            System.exit(1);
        }
        try {
            s_client.removeCredential(subject, props, ticket);
        } catch (Exception e) {
            System.err.println("Exception during removeCredential:\n"
                    + e.toString());
            System.exit(1);
        }
        System.out.println("removeCredential succeeded");
    }

    /**
     * Single-property form: one attribute/value pair is wrapped and sent with the subject and
     * ticket.
     */
    public void removeCredential(String subject, String ticket,
            String prop_name, String prop_value) {
        Property[] props = new Property[1];

        props[0] = new Property();
        props[0].setAttribute(prop_name);
        props[0].setValue(prop_value);

        if (subject == null || ticket == null || props.length < 1) {
            System.err.println("Not all parameters were specified.");
            System.exit(1);
        }

        try {
            s_client.removeCredential(subject, props, ticket);
        } catch (Exception e) {
            System.err.println("Exception during removeCredential:\n"
                    + e.toString());
            System.exit(1);
        }
        System.out.println("removeCredential succeeded");
    }

    /**
     * Drops the first two entries and passes the remaining flags and values unchanged to admin,
     * then prints the reply. Example: testAll's nine entries become seven, starting with
     * -resetpassword.
     */
    private void padmin(String[] args) {
        if (args.length < 3) {
            System.err.println("Wrong number of arguments for admin method");
            System.exit(1);
        }
        String[] coms = new String[args.length - 2];
        for (int x = 2; x < args.length; x++)
            coms[x - 2] = args[x];

        String result = null;
        try {
            result = s_client.admin(coms);
        } catch (Exception e) {
            System.err.println("Exception during admin:\n" + e.toString());
            System.exit(1);
        }
        System.out.println("admin succeeded");
        System.out.println(result);
    }

    /**
     * Sends the same flag list that padmin produces after stripping. The password is passed as
     * given, not through pwencrypt. A failure is rethrown as a RuntimeException rather than ending
     * the JVM, and the reply text is not returned.
     */
    public void setPassword(String subject, String password, String ticket) {
        String[] parms = { "-resetpassword", "-userid", subject,
                "-newpassword", password, "-ticket", ticket };
        String result = "";

        try {
            result = s_client.admin(parms);
        } catch (Exception ex) {
            System.out.println("Exception has been caught: "
                    + ex.getLocalizedMessage());
            throw new RuntimeException("setPassword failed", ex);
        }

        System.out.println("setPassword succeeded");
    }

    /**
     * Encodes all three passwords with the stored challenge, encmode, key and cert and sends them
     * with the stored session_id, so a successful init must come first. It returns the client's
     * reply, or a fixed message when the call throws.
     */
    public String changePassword(String app, String user, String oldPass,
            String newPass, String confirmPass, String ticket) {
        String opw = new String(pwencrypt(challenge + oldPass, encmode, key,
                cert));
        String npw = new String(pwencrypt(challenge + newPass, encmode, key,
                cert));
        String cpw = new String(pwencrypt(challenge + confirmPass, encmode,
                key, cert));

        String fault = null;

        // session_id is still null when no handshake has succeeded, and that case ends the JVM
        // here.
        if (app == null || user == null || opw == null || npw == null
                || cpw == null || this.session_id == null || ticket == null) {
            System.err.println("Not all parameters were specified.");
            System.exit(1);
        }

        try {
            fault = s_client.changePass(app, user, opw.getBytes(),
                    npw.getBytes(), cpw.getBytes(), this.session_id, ticket);
        } catch (Exception e) {
        	fault = "Exceptions has been caught for changePassword";
            System.err.println("Exception during changePassword:\n"
                    + e.toString());
        }

        return fault;
    }

    /**
     * Needs exactly 16 entries: two skipped, then seven keyword/value pairs matched in the order
     * app, user, oldPassword, newPassword, confirmPassword, sesId, ticket. In that order one loop
     * pass consumes all seven pairs: x moves 2, 4, 6 and so on up to 16, and the loop increment
     * then ends the loop. The passwords are expected to be already encoded, as testAll builds
     * them.
     */
    private void changePassword(String[] args) {
        if (args.length != 16) {
            System.err.println("Wrong number of arguments for add method");
            System.exit(1);
        }
        String app = null;
        String user = null;
        String opw = null;
        String npw = null;
        String cpw = null;
        String ses = null;
        String tix = null;

        for (int x = 2; x < 16; x++) {
            if (args[x].equals("app")) {
                app = args[++x];
                x++;
            }
            if (args[x].equals("user")) {
                user = args[++x];
                x++;
            }
            if (args[x].equals("oldPassword")) {
                opw = args[++x];
                x++;
            }
            if (args[x].equals("newPassword")) {
                npw = args[++x];
                x++;
            }
            if (args[x].equals("confirmPassword")) {
                cpw = args[++x];
                x++;
            }
            if (args[x].equals("sesId")) {
                ses = args[++x];
                x++;
            }
            if (args[x].equals("ticket")) {
                tix = args[++x];
                x++;
            }
        }
        if (app == null || user == null || opw == null || npw == null
                || cpw == null || ses == null || tix == null) {
            System.err.println("Not all parameters were specified.");
            System.exit(1);
        }
        try {
            s_client.changePassword(app, user, opw.getBytes(), npw.getBytes(),
                    cpw.getBytes(), ses, tix);
        } catch (Exception e) {
            System.err.println("Exception during changePassword:\n"
                    + e.toString());
            System.exit(1);
        }
        System.out.println("changePassword succeeded");
    }

    /**
     * Affects only later pwencrypt calls; the current handshake is kept.
     */
    public void setMode(int mode) {
        encmode = mode;
    }

    /**
     * k must be in the form EncryptionUtil.decode accepts, because the symmetric modes decode it
     * on every encryption.
     */
    public void setKey(String k) {
        key = k;
    }

    /**
     * Formats date with the configured pattern and stores it as the AccountPasswordExpires
     * credential. The pattern is read from configuration again on every call.
     */
    public void setPasswordExpirationDate(String subject, String ticket, Date date) {
        String dateString = null;
        SimpleDateFormat formatter = new SimpleDateFormat(getDateFormatter());
        dateString = formatter.format(date);

        if (dateString != null) {
            putCredential(subject, ticket, "AccountPasswordExpires",
                    dateString);
        }
    }
    
    /**
     * Reads the trimmed text of the DateFormatExchange element from SecurityServer.xml under the
     * application.home system property and keeps it in format. A missing file, a missing element
     * or a parse failure is printed, and the previous pattern is returned; it starts as
     * yyyyMMddHHmmss.
     */
    private String getDateFormatter() {
		System.getProperty("application.home");
		
		String filename = System.getProperty("application.home") + "/var/config/SecurityServer.xml";
		try {
			SAXBuilder docBuilder = new SAXBuilder();
			// do not resolve external entities while reading the config file
			docBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = docBuilder.build(new File(filename));
			Element root = doc.getRootElement();
			Element dateFormatExchange = root.getChild("DateFormatExchange");
			// Blank text leaves the earlier pattern in place.
			if (dateFormatExchange.getText() != null && !dateFormatExchange.getText().trim().equals("")){
				this.format = dateFormatExchange.getText().trim();
			}

		} catch (Exception e) {
			System.out.println("Exception has been caught in UserAuthenticationManager getDateFormatter(): "+e.getLocalizedMessage());
		}
		
		return format;
	}

}
