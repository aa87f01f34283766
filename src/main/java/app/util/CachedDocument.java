/*
 * Base for XML documents cached in a file. The folder, file name and storage location fixed at
 * construction resolve the file. loadDocument parses it as plain XML or through the subclass's
 * readEncrypted, depending on the crypted flag. deleteFile runs the onPrepareDelete hook before
 * removing the file.
 */
package app.util;

import android.content.Context;

import app.util2.StringUtils;
import app.util3.StorageLocation;

import java.io.File;

import org.w3c.dom.Document;

public abstract
class CachedDocument extends XmlNodeBase
{
	private final String folder, fileName;
	protected final StorageLocation keyStore;
	/**
	 * Defaults to false, so documents are parsed as plain XML until setCrypted(true) is called.
	 */
	private boolean crypted = false;

	protected
	CachedDocument(String folder, String name, StorageLocation permanentPosition)
	{
		this.folder = folder;
		this.fileName = name;
		this.keyStore = permanentPosition;
	}

	protected abstract Document readEncrypted(Context context, File file);

	protected
	final
	void setCrypted(boolean encrypted)
	{
		this.crypted = encrypted;
	}

	public final
	boolean deleteFile(Context context)
	{
		onPrepareDelete(context);
		// resolveFile yields null when the file name is empty, and that null is then passed to
		// FileHelper.deleteFile.
		if (FileHelper.deleteFile(resolveFile(context, false)))
		{
			if (Assertions.ENABLED)
				Assertions.expectSame(this, "File " + StringUtils.join("/", folder, fileName) + " deleted");
			return true;
		}
		else
		{
			if (Assertions.ENABLED)
				Assertions.expectNotSame(this, "File " + StringUtils.join("/", folder, fileName) + " couldn't be deleted");
			return false;
		}
	}

	protected
	void onPrepareDelete(Context context)
	{
	}

	protected
	final
	File resolveFile(Context context, boolean by)
	{
		if (StringUtils.isNotEmpty(this.fileName))
			return FileHelper.getFileAt(context, this.folder, this.fileName, by, this.keyStore);
		else
			return null;
	}

	protected
	final
	Document loadDocument(Context context)
	{
		if (Assertions.ENABLED)
			Assertions.expectSame(this, "load Document " + StringUtils.join("/", folder, fileName) + "...");
		final File file = resolveFile(context, true);
		final Document result;
		if (this.crypted)
		{
			if (Assertions.ENABLED)
				Assertions.expectEqual(this, "load crypted Document");
			// Subclasses decide how an encrypted file is read; the crypted flag must be set before
			// this call.
			result = readEncrypted(context, file);
		}
		else
		{
			result = XmlUtils.parseFile(file);
		}
		if (Assertions.ENABLED)
			Assertions.expectSame(this, "Document " + StringUtils.join("/", folder, fileName) + " loaded");
		return result;
	}
}
