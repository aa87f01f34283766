/*
 * Keeps a user's login data, profile, login time and subclass extras, saved as one XML document in
 * an encrypted file named after the user. persist writes that document through writeTo and
 * appendNode, and loadState reads it back. When the encrypted file yields nothing, loadState falls
 * back to the older LoginDataFile, which is deleted after the next successful write. The stored
 * password is encrypted separately inside LoginData. setUser and logout keep the user and the
 * login date in step and notify the subclass.
 */
package app.api;

import android.content.Context;

import app.callbacks.DomNodeAppender;
import app.callbacks.StreamWriter;
import app.callbacks.ThreadSafeContextHost;
import app.callbacks.ThreadSafeContextProvider;
import app.checksum.CipherConfig;
import app.checksum.StreamCrypto;
import app.res.AppResources;
import app.util.AppContext;
import app.util.Assertions;
import app.util.CachedDocument;
import app.util.ContextUtils;
import app.util.FileHelper;
import app.util.IoUtils;
import app.util.XmlNodeBase;
import app.util.XmlUtils;
import app.util2.StringUtils;
import app.util3.StorageLocation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class UserSession<User extends UserProfile> implements DomNodeAppender, StreamWriter<OutputStream> {
	/**
	 * Older storage form: a CachedDocument whose whole file is decrypted to bytes and parsed. It
	 * is only loaded and deleted here.
	 */
	private static final class LoginDataFile extends CachedDocument {
		private static final StorageLocation storageType = StorageLocation.stInternalSd;

		LoginDataFile(String fileName) {
			super("apiLoginData", fileName, storageType);
			this.setCrypted(true);
		}

		@Override
		protected final Document readEncrypted(Context context, File file) {
			// Uses the shared CipherConfig with the key and IV from the login cipher spec, both
			// resolved through the context.
			final byte[] data = getCipher().decryptBytes(FileHelper.readAllBytes(file), getLoginCipher().getKey(context), getLoginCipher().getIv(context));
			ByteArrayInputStream in = data != null ? new ByteArrayInputStream(data) : null;
			final Document result = XmlUtils.parse2(in);
			IoUtils.closeQuietly(in);
			return result;
		}

		final Document loadFromStorage(Context context) {
			return loadDocument(context);
		}

		@Override
		public final void appendNode(Document document, Node node) {
			// NOP
		}
	}
	/**
	 * Login name in ln and password in pw; the password is held and written only in its encrypted
	 * form.
	 */
	public static final class LoginData extends XmlNodeBase {
		private static CipherConfig.Spec sharedCipher = null;

		private static final CipherConfig getCipher() {
			return UserSession.getCipher();
		}

		private static final CipherConfig.Spec getKeyCipher() {
			// Created on first use and then shared; it is separate from the spec used for the
			// login file.
			if (sharedCipher == null) {
				sharedCipher = new CipherConfig.Spec(CipherConfig.ChainMode.cmCBC, CipherConfig.KeySize.ks256, CipherConfig.PaddingMode.pmPKCS7, "HhhpaTuYjPtqZS2fT4dQRCOFhEHUBu9vik8F6Ftlc+w=", "q5G1pfx0x46wM7iZqpVOjy==", AppResources.PASSWORD_KEY_RES_ID, AppResources.PASSWORD_IV_RES_ID);
			}
			return sharedCipher;
		}
		private String loginName;
		private String password;
		private boolean passwordSaved = false;
		LoginData(Node nd) {
			loginName = XmlUtils.getString(nd, "ln");
			password = XmlUtils.getString(nd, "pw");
			// A loaded non-empty password counts as saved, so it is written again on the next
			// save.
			passwordSaved = StringUtils.isNotEmpty(password);
		}
		public final String getLoginName() {
			return loginName;
		}
		public final String getPassword(Context context) {
			// Decrypts the stored value on each call; no plain password is kept in a field.
			return getKeyCipher().decrypt(context, getCipher(), password);
		}
		public final boolean isPasswordSaved() {
			return passwordSaved;
		}
		public final LoginData setLoginName(String value) {
			this.loginName = value;
			// An empty name also drops the password; a null context is enough because setPassword
			// skips encryption for a null password.
			if (StringUtils.isEmpty(value)) {
				this.setPassword(null, null);
			}
			return this;
		}

		public final LoginData setPassword(Context context, String password) {
			// An empty or null password clears the stored value instead of being encrypted.
			this.password = StringUtils.isNotEmpty(password) ? getKeyCipher().encrypt(context, getCipher(), password) : null;
			return this;
		}
		public final LoginData setPasswordSaved(boolean value) {
			this.passwordSaved = value;
			return this;
		}

		@Override
		public final void appendNode(Document document, Node node) {
			XmlUtils.setAttribute(document, node, "ln", loginName);
			// Without passwordSaved, the password stays in memory but is left out of the file.
			if (this.passwordSaved) {
				XmlUtils.setAttribute(document, node, "pw", password);
			}
		}
	}
	private static CipherConfig cipher = null;
	private static final CipherConfig getCipher() {
		// CBC, 256-bit key, PKCS7, Base64 text with the IV included; built once and reused.
		if (cipher == null) {
			cipher =  new CipherConfig()
			.setChainMode(CipherConfig.ChainMode.cmCBC)
			.setKeySize(CipherConfig.KeySize.ks256)
			.setPadding(CipherConfig.PaddingMode.pmPKCS7)
			.setBase64(true)
			.setIncludeIv(true)
			.setAllowRawKey(false)
			;
		}
		return cipher;
	}

	private static CipherConfig.Spec sharedCipher = null;
	private static final CipherConfig.Spec getLoginCipher() {
		if (sharedCipher == null) {
			sharedCipher = new CipherConfig.Spec(CipherConfig.ChainMode.cmCBC, CipherConfig.KeySize.ks256, CipherConfig.PaddingMode.pmPKCS7, "F+E8P/77L+QyFXOOxT977BzT+sEwXn3kRWzTLVUuPU4=", "U8EeSuI+rmPgZwphMzxJJw==", AppResources.KEY_RES_ID, AppResources.IV_RES_ID);
		}
		return sharedCipher;
	}
	private final String fileName;
	private final Class<User> userClass;

	private final StreamCrypto.EncryptedFile loginFile;

	private boolean loginLoaded = false;

	private LoginData loginData;

	private User user;
	private Date loginDate;

	protected UserSession(String userName, Class<User> userClass) {
		// An empty user name gives no file, so nothing is read from or written to storage; "u1"
		// gives "u1.lgn".
		this.fileName = StringUtils.isNotEmpty(userName) ? userName + ".lgn" : null;
		this.userClass = userClass;
		this.loginFile = fileName != null ? new StreamCrypto.EncryptedFile("apiLoginData", fileName, true) : null;
	}

	private final Document loadLoginDocument(Context context) {
		final StreamCrypto.EncryptedFile loginFile = this.loginFile;
		if (loginFile == null) {
			return null;
		}
		return XmlUtils.parse2(loginFile.openInputOrNull(context));
	}

	private final void persistLogin(Context context) {
		final StreamCrypto.EncryptedFile loginFile = this.loginFile;
		if (loginFile != null) {
			// The older file is deleted only after this write succeeds and only when the current
			// data came from it; clearing loginLoaded makes that happen once.
			if (loginFile.writeEncrypted(context, this)) {
				// the data came from the old storage file, which is no longer needed
				if (loginLoaded && fileName != null) {
					loginLoaded = false;
					new LoginDataFile(fileName).deleteFile(context);
				}
			}
		}
	}

	@Override
	public final void appendNode(Document document, Node node) {
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "save");
		}

		// Layout: d holds ld, usr, la and ex, the same names loadState reads.
		final Node ndData = XmlUtils.createElement(document, node, "d");
		XmlNodeBase.writeNode(document, ndData, "ld", loginData);
		XmlNodeBase.writeNode(document, ndData, "usr", user);
		XmlUtils.setDate(document, ndData, "la", loginDate);
		writeExtra(document, XmlUtils.createElement(document, ndData, "ex"));
	}

	@Override
	public final void writeTo(OutputStream output) throws IOException {
		final XmlUtils.XmlDocument xml = XmlUtils.newXmlDocument();
		final Document document = xml.getDocument();
		if (document == null) {
			// Fails instead of writing a file with no document content.
			throw new IOException("ndRoot not found");
		}

		appendNode(document, xml.getNode());
		XmlUtils.writeStream(document, output, false, false);
	}

	protected final Date getLoginDate() {
		return loginDate;
	}

	public final LoginData getLoginData() {
		// Created empty on demand, so callers get an object even before loadState.
		if (this.loginData == null) {
			this.loginData = new LoginData(null);
		}
		return this.loginData;
	}

	public final User getUser() {
		return user;
	}

	protected abstract void onUserChanged(User user);

	public final boolean isLoggedIn() {
		return user != null;
	}

	public boolean hasValidLogin(ThreadSafeContextHost host) {
		// Valid only when a user is set, the stored name and decrypted password are both
		// non-empty, and the name equals the user's name.
		final User user = this.user;
		boolean valid = false;
		if (user != null) {
			final String loginName = this.loginData.getLoginName();
			if (StringUtils.isNotEmptyAll(this.loginData.getPassword(host.getContext()), loginName) && StringUtils.equalsNullSafe(loginName, user.getName())) {
				valid = true;
			}
		}
		return valid;
	}

	protected final void loadState(Context context) {
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "load");
		}
		Document document = null;

		// Reset first and set only when the document came from the older file, which persistLogin
		// then deletes.
		loginLoaded = false;
		if (context != null) {
			document = loadLoginDocument(context);
			if (document == null && fileName != null) {
				document = new LoginDataFile(fileName).loadFromStorage(context);
				loginLoaded = document != null;
			}
		}
		final Node ndData = XmlUtils.getChild(XmlUtils.getRoot(document), "d");
		loginData = new LoginData(XmlUtils.getChild(ndData, "ld"));
		Node ndUser = XmlUtils.getChild(ndData, "usr");
		// A user is created only when a usr element exists; without one the session counts as
		// logged out.
		user = ndUser != null ? ContextUtils.createInstance(userClass) : null;
		if (user != null) {
			user.readXml(ndUser);
		}
		loginDate = XmlUtils.getDate(ndData, "la");
		restoreExtra(context, XmlUtils.getChild(ndData, "ex"));
	}

	protected abstract void restoreExtra(Context context, Node nd);

	public UserSession<User> logout(AppContext session) {
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "logout");
		}
		setUser(null);
		// Clears the password but keeps the login name, then writes at once through the app
		// context.
		this.loginData.setPassword(null, null);
		persist(session.getAppContext());
		return this;
	}

	public final UserSession<User> logout(ThreadSafeContextProvider host) {
		return logout(host.getThreadSafeContext());
	}

	public final void persist(Context context) {
		if (context != null) {
			persistLogin(context);
		}
	}

	/**
	 * The session as the app's client of the cloud; releasing it stores its login file.
	 */
	public final UserSession<User> getClient() {
		return this;
	}

	protected abstract void writeExtra(Document document, Node node);

	public UserSession<User> touchLoginDate() {
		loginDate = new Date();
		return this;
	}

	protected final UserSession<User> inheritLoginData(UserSession<?> src) {
		if (src != null && this != src) {
			// Shares the same LoginData object, so later changes show in both sessions.
			this.loginData = src.getLoginData();
		}
		return this;
	}

	public final UserSession<User> setUser(User value) {
		// A non-null user stamps the login date with the current time and null clears it; the
		// subclass is told in both cases.
		this.user = value;
		if (value != null) {
			this.touchLoginDate();
		} else {
			this.loginDate = null;
		}
		onUserChanged(value);
		return this;
	}
}
