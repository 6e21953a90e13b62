package com.ixrotia.settings;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.website.CharacterEncodingUtils;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.uid.UniqueIDFactory;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.log.LogWrapper;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.Map;

/**
 * A SettingsSink that uses JDBC batches to save settings to a relational database.
 */

public class BatchSQLSettingsSink extends SQLSettingsSink
{

	private static final LogWrapper LOG = new LogWrapper(classForName(
			"com.ixrotia.settings.BatchSQLSettingsSink"), "com.ixrotia.settings");
	
  private static final long serialVersionUID = 1621066466293022355L;


  /** Creates a new BatchSQLSettingsSink. */

  public BatchSQLSettingsSink () {
    super();
  } // end BatchSQLSettingsSink


  /**
   * Creates a new BatchSQLSettingsSink that will use the given Connection
   * to save settings.
   *
   * @param connection Connection to use to save settings.
   */

  public BatchSQLSettingsSink (Connection connection) {
    super(connection);
  } // end BatchSQLSettingsSink


  /**
   * Creates a new BatchSQLSettingsSink that will save the Settings to the
   * database associated with the given ConnectionPool.
   *
   * @param pool The ConnectionPool to use to get database Connections to
   *             save the Settings.
   */

  public BatchSQLSettingsSink (ConnectionPool pool) {
    super(pool);
  } // end BatchSQLSettingsSink


  /**
   * Saves a Settings object to the database. The Settings object must not
   * be null.
   * <p>
   * If possible, this method only touches records that are actually changed.
   * The new Settings' keys are compared to the previously stored ones, and
   * any keys that exist in one but not the other are added or deleted, or
   * modified if they exist in both.
   *
   * @param settings Settings object to save to the database.
   *
   * @exception SettingsException If there is a problem saving the Settings
   *                              to the database.
   */

	public void saveSettings(Settings settings) throws SettingsException {
		// Saving null is rejected before any lookup or connection is made.
		if (settings == null) {
			String error = "Settings object must not be null to save in a BatchSQLSettingsSink";
			LOG.info(new StringBuffer().append("BatchSQLSettingsSink.saveSettings: ").append(error).toString());
			throw new SettingsException(error);
		}
		String uid = settings.getUID();
		String title = settings.getTitle();
		String description = settings.getDescription();
		SettingsSource source = settings.getSource();
		Settings oldSettings = SettingsUtils.EMPTY_SETTINGS;
		try {
			// When the cache is enabled, old settings come from the cache data source. A
			// CacheException or SettingsException leaves them as EMPTY_SETTINGS, which triggers a
			// full rewrite below.
			if (!source.getCacheEnabled() || source.getCacheDataSource() == null) {
				oldSettings = source.getSettings(uid);
			} else {
				try {
					oldSettings = (Settings) source.getCacheDataSource().load(uid,
							null);
				} catch (CacheException e) {
					LOG.debug("BatchSQLSettingsSink.saveSettings(): could not load old Settings from CacheDataSource",
									e);
				}
			}
		} catch (SettingsException se) {
			// no previous settings could be loaded; treat them as empty
		}
		// A source may return null for an unknown uid; treat it as no previous settings.
		if (oldSettings == null)
			oldSettings = SettingsUtils.EMPTY_SETTINGS;
		// Dictionary IDs in values[2] are relied on only when the old settings came from an
		// SQLSettingsSource and were not empty.
		boolean hasDictionaryIDs = ((source instanceof SQLSettingsSource)
				&& (oldSettings.size() > 0));
		SettingsDiff diff = SettingsUtils.diffSettings(oldSettings, settings);
		// The EMPTY_SETTINGS and NO_DIFF checks here and below compare identity, not contents. An
		// empty result must be that exact instance, or its SQL is still prepared and run.
		if (diff == SettingsDiff.NO_DIFF)
			return;
		Settings additions = diff.getAddedSettings();
		Settings modifications = diff.getModifiedSettings();
		Settings removals = diff.getRemovedSettings();
		Settings metadataChanges = diff.getModifiedMetadata();
		String insertContentsSQL = null;
		String insertDictionarySQL = null;
		String updateSettingsSQL = null;
		String updateContentsSQL = null;
		String updateDictionarySQL = null;
		String deleteContentsSQL = null;
		String deleteDictionarySQL = null;
		String[] updateSettingsValues = null;
		// A null connection fails before any transaction state is changed.
		Connection connection = getConnection();
		if (connection == null) {
			String error = "Couldn't get a connection";
			LOG.info(new StringBuffer().append("BatchSQLSettingsSink.saveSettings: ").append(error).toString());
			throw new SettingsException(error);
		}
		boolean oldAutoCommit = true;
		try {
			// The previous autocommit mode is kept so it can be restored on every exit path.
			oldAutoCommit = connection.getAutoCommit();
			connection.setAutoCommit(false);
		} catch (SQLException sqle) {
			LOG.error("SQLSettingsSink.saveSettings: couldn't start a new transaction",
							sqle);
			// Restore autocommit even though the transaction never started, then release the
			// connection and fail.
			try {
				connection.setAutoCommit(oldAutoCommit);
			} catch (SQLException sqle2) {
				LOG.error("SQLSettingsSink.saveSettings: couldn't start new transaction",
								sqle2);
			}
			closeConnection(connection, true);
			throw new SettingsException(sqle);
		}
		// Without dictionary IDs from an SQLSettingsSource, rows cannot be matched for update or
		// delete. So the whole set is rewritten: existing rows are deleted, every key is
		// re-inserted, and a new Settings row is inserted. Autocommit is already off, so the
		// delete rolls back with everything else on failure.
		if (!hasDictionaryIDs
				&& ((modifications != SettingsUtils.EMPTY_SETTINGS)
						|| (removals != SettingsUtils.EMPTY_SETTINGS) || (oldSettings == SettingsUtils.EMPTY_SETTINGS))) {
			diff = new SettingsDiff(SettingsUtils.EMPTY_SETTINGS, settings);
			additions = diff.getAddedSettings();
			modifications = diff.getModifiedSettings();
			removals = diff.getRemovedSettings();
			metadataChanges = diff.getModifiedMetadata();
			deleteSettings(settings, connection);
			updateSettingsSQL = "insert into Settings values (?, ?, ?)";
			updateSettingsValues = new String[] { uid, title, description };
		} else if (metadataChanges != SettingsUtils.EMPTY_SETTINGS) {
			updateSettingsSQL = "update Settings set title = ?, description = ? where uniqueid = ?";
			updateSettingsValues = new String[] { title, description, uid };
		}
		if (additions != SettingsUtils.EMPTY_SETTINGS) {
			insertContentsSQL = "insert into SettingsContents values (?, ?, ?, ?, ?)";
			insertDictionarySQL = "insert into SettingsDictionary values (?, ?, ?)";
		}
		if (modifications != SettingsUtils.EMPTY_SETTINGS) {
			updateContentsSQL = "update SettingsContents set value1_dictionary = ?, value2_small = ?, value2_large = ? where uniqueid = ? and settings_key = ?";
			updateDictionarySQL = "update SettingsDictionary set value_small = ?, value_large = ? where uniqueid = ? ";
		}
		if (removals != SettingsUtils.EMPTY_SETTINGS) {
			deleteContentsSQL = "delete from SettingsContents where uniqueid = ? and settings_key = ?";
			deleteDictionarySQL = "delete from SettingsDictionary where uniqueid = ?";
		}
		PreparedStatement contentsInsert = null, dictionaryInsert = null, contentsUpdate = null, dictionaryUpdate = null, contentsDelete = null, dictionaryDelete = null, settingsUpdate = null;
		try {
			if (additions != SettingsUtils.EMPTY_SETTINGS) {
				contentsInsert = connection
						.prepareStatement(insertContentsSQL);
				dictionaryInsert = connection
						.prepareStatement(insertDictionarySQL);
				Iterator it = additions.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					String key = (String) entry.getKey();
					String[] values = (String[]) entry.getValue();
					String primaryValue = values[0];
					String secondaryValue = values[1];
					// An added key reuses the dictionary ID it carries in values[2], if present
					// and not null. Otherwise it gets a new unique ID.
					String dictID = ((values.length > 2) && (values[2] != null)) ? values[2]
							: UniqueIDFactory.makeUID();
					/*
					 * 
					 * If large value, set the small column to null and put the value in the large column
					 * 
					 */
					
					if ((secondaryValue != null)
							&& (secondaryValue.length() > MAX_KEY_LENGTH)) {
						// execute the previous batches
						contentsInsert.executeBatch();
						// A value longer than MAX_KEY_LENGTH goes to the binary column as bytes in
						// the portal encoding, with the small column null. A value of exactly
						// MAX_KEY_LENGTH characters still fits the small column. Pending batched
						// rows are run first so this immediate insert reuses the statement after
						// them.
						contentsInsert.setString(1, uid);
						contentsInsert.setString(2, key);
						contentsInsert.setString(3, dictID);
						contentsInsert.setNull(4, Types.VARCHAR);
						byte[] bytes = null;
						try {
							// If the encoding is unsupported, bytes stays null and the large
							// column is stored as null.
							bytes = secondaryValue.getBytes(CharacterEncodingUtils.getCharacterEncoding());
						} catch (UnsupportedEncodingException uee) {
							LOG.error("BatchSQLSettingsSink.saveSettings: UnsupportedEncodingException ", uee);
						}
						// set the binary stream
						if (bytes == null || bytes.length == 0) {
							// need to set the large value to null
							contentsInsert.setNull(5, Types.LONGVARBINARY);
						} else {
							contentsInsert.setBinaryStream(5, new ByteArrayInputStream(bytes), bytes.length);
						}
						// execute this contents.
						contentsInsert.executeUpdate();
					} else {
						contentsInsert.setString(1, uid);
						contentsInsert.setString(2, key);
						contentsInsert.setString(3, dictID);
						if (secondaryValue == null) {
							contentsInsert.setNull(4, Types.VARCHAR);
						} else {
							contentsInsert.setString(4, secondaryValue);
						}
						// set the large column to null since the value is small enough to fit in the small column
						contentsInsert.setNull(5, Types.LONGVARBINARY);
						// add this to the batch
						contentsInsert.addBatch();
					}

					/*
					 * 
					 * Goes into SettingsDictionary, if applicable.
					 * 
					 */
					// if it's a large string, then it cannot go in the batch.  execute the batch first
					if ((primaryValue != null)
							&& (primaryValue.length() > MAX_KEY_LENGTH)) {
						// execute the previous batch
						dictionaryInsert.executeBatch();
						dictionaryInsert.setString(1, dictID);
						// set value1 to null since the string is large
						dictionaryInsert.setNull(2, Types.VARCHAR);
						byte[] bytes = null;
						try {
							// get the bytes from the large value that we will need to insert
							bytes = primaryValue.getBytes(CharacterEncodingUtils.getCharacterEncoding());
						} catch (UnsupportedEncodingException uee) {
							LOG.error("BatchSQLSettingsSink.saveSettings: UnsupportedEncodingException ", uee);
						}
						// make sure bytes is not empty
						if (bytes == null || bytes.length == 0) {
							// need to explicitly set it to null
							dictionaryInsert.setNull(3, Types.LONGVARBINARY);
						} else {
							dictionaryInsert.setBinaryStream(3, new ByteArrayInputStream(bytes), bytes.length);
						}
						// insert this immediately
						dictionaryInsert.executeUpdate();
						// This row was already inserted by executeUpdate, so skip adding it to the
						// batch.
						continue;
					}
					// otherwise, if String is not large, add the string then add it to a batch
					dictionaryInsert.setString(1, dictID);
					if (primaryValue == null) {
						// explicitly set the value of Value1 to null
						dictionaryInsert.setNull(2, Types.VARCHAR);
					} else {
						dictionaryInsert.setString(2, primaryValue);
					}
					// make sure the LongVarBinary column is explicitly set to null
					dictionaryInsert.setNull(3, Types.LONGVARBINARY);
					dictionaryInsert.addBatch();
				}
				// Flush rows still in the batch. All contents rows go before any dictionary rows
				// that are still pending.
				contentsInsert.executeBatch();
				contentsInsert.close();
				dictionaryInsert.executeBatch();
				dictionaryInsert.close();
			}
			if (modifications != SettingsUtils.EMPTY_SETTINGS) {
				contentsUpdate = connection
						.prepareStatement(updateContentsSQL);
				dictionaryUpdate = connection
						.prepareStatement(updateDictionarySQL);
				Iterator it = modifications.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					String key = (String) entry.getKey();
					String[] values = (String[]) entry.getValue();
					String primaryValue = values[0];
					String secondaryValue = values[1];
					// Old and new values are compared separately, so only the table whose side
					// changed is updated for this key.
					String oldPrimaryValue = oldSettings.getSetting(key);
					String oldSecondaryValue = oldSettings.getSecondarySetting(key);
					boolean primariesAreEqual = (primaryValue == null) ? (oldPrimaryValue == null)
							: primaryValue.equals(oldPrimaryValue);
					boolean secondariesAreEqual = (secondaryValue == null) ? (oldSecondaryValue == null)
							: secondaryValue.equals(oldSecondaryValue);
					// Modifications update the existing dictionary row named by the stored ID, and
					// keep value1_dictionary pointing at it.
					String dictID = values[2];
					if (!secondariesAreEqual) {

						/*
						 * 
						 * Goes into SettingsContents.
						 * 
						 */
						// if it's a large string, then it cannot go in the batch.  execute the batch first
						if ((secondaryValue != null)
								&& (secondaryValue.length() > MAX_KEY_LENGTH)) {
							// execute the previous batch
							contentsUpdate.executeBatch();
							contentsUpdate.setString(1, dictID);
							// set value2_small to null since the string is large
							contentsUpdate.setNull(2, Types.VARCHAR);
							byte[] bytes = null;
							try {
								// get the bytes from the large value that we will need to store
								bytes = secondaryValue.getBytes(CharacterEncodingUtils.getCharacterEncoding());
							} catch (UnsupportedEncodingException uee) {
								LOG.error("BatchSQLSettingsSink.saveSettings: UnsupportedEncodingException ", uee);
							}
							// make sure bytes is not empty
							if (bytes == null || bytes.length == 0) {
								// need to explicitly set it to null
								contentsUpdate.setNull(3, Types.LONGVARBINARY);
							} else {
								contentsUpdate.setBinaryStream(3, new ByteArrayInputStream(bytes), bytes.length);
							}
							// update this immediately
							contentsUpdate.setString(4, uid);
							contentsUpdate.setString(5, key);
							contentsUpdate.executeUpdate();
						} else {
							// otherwise, if String is not large, add the string then add it to a batch
							contentsUpdate.setString(1, dictID);
							if (secondaryValue == null) {
								// explicitly set the value of value2_small to null
								contentsUpdate.setNull(2, Types.VARCHAR);
							} else {
								contentsUpdate.setString(2, secondaryValue);
							}
							// make sure the LongVarBinary column is explicitly set to null
							contentsUpdate.setNull(3, Types.LONGVARBINARY);
							contentsUpdate.setString(4, uid);
							contentsUpdate.setString(5, key);
							contentsUpdate.addBatch();
						}
					}

					/*
					 * 
					 * Goes into SettingsDictionary, if applicable.
					 * 
					 */
					if (!primariesAreEqual) {
						// if it's a large string, then it cannot go in the batch.  execute the batch first
						if ((primaryValue != null)
								&& (primaryValue.length() > MAX_KEY_LENGTH)) {
							// execute the previous batch
							dictionaryUpdate.executeBatch();
							dictionaryUpdate.setNull(1, Types.VARCHAR);
							byte[] bytes = null;
							try {
								// get the bytes from the large value that we will need to store
								bytes = primaryValue.getBytes(CharacterEncodingUtils.getCharacterEncoding());
							} catch (UnsupportedEncodingException uee) {
								LOG.error("BatchSQLSettingsSink.saveSettings: UnsupportedEncodingException ", uee);
							}
							// make sure bytes is not empty
							if (bytes == null || bytes.length == 0) {
								// need to explicitly set it to null
								dictionaryUpdate.setNull(2, Types.LONGVARBINARY);
							} else {
								dictionaryUpdate.setBinaryStream(2, new ByteArrayInputStream(bytes), bytes.length);
							}
							// update this immediately
							dictionaryUpdate.setString(3, dictID);
							dictionaryUpdate.executeUpdate();
							// The row was updated immediately. Skip the batched dictionary update
							// for this key.
							continue;
						}
						// otherwise, if String is not large, add the string then add it to a batch
						if (primaryValue == null) {
							// explicitly set the value of Value1 to null
							dictionaryUpdate.setNull(1, Types.VARCHAR);
						} else {
							dictionaryUpdate.setString(1, primaryValue);
						}
						// make sure the LongVarBinary column is explicitly set to null
						dictionaryUpdate.setNull(2, Types.LONGVARBINARY);
						dictionaryUpdate.setString(3, dictID);
						dictionaryUpdate.addBatch();
					}
				}
				contentsUpdate.executeBatch();
				contentsUpdate.close();
				dictionaryUpdate.executeBatch();
				dictionaryUpdate.close();
			}
			if (removals != SettingsUtils.EMPTY_SETTINGS) {
				contentsDelete = connection
						.prepareStatement(deleteContentsSQL);
				dictionaryDelete = connection
						.prepareStatement(deleteDictionarySQL);
				Iterator it = removals.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					String key = (String) entry.getKey();
					String[] values = (String[]) entry.getValue();
					// Each removed key deletes its contents row by uid and key, and its dictionary
					// row by the stored ID.
					String dictID = values[2];
					contentsDelete.setString(1, uid);
					contentsDelete.setString(2, key);
					contentsDelete.addBatch();
					dictionaryDelete.setString(1, dictID);
					dictionaryDelete.addBatch();
				}
				contentsDelete.executeBatch();
				contentsDelete.close();
				dictionaryDelete.executeBatch();
				dictionaryDelete.close();
			}
			// Whenever metadataChanges is not empty, one of the branches above has set
			// updateSettingsSQL and its values. The values are ordered to match the insert or
			// update statement chosen.
			if (metadataChanges != SettingsUtils.EMPTY_SETTINGS) {
				settingsUpdate = connection
						.prepareStatement(updateSettingsSQL);
				settingsUpdate.setString(1, updateSettingsValues[0]);
				settingsUpdate.setString(2, updateSettingsValues[1]);
				settingsUpdate.setString(3, updateSettingsValues[2]);
				settingsUpdate.executeUpdate();
				settingsUpdate.close();
			}
			// Restore the caller's autocommit mode before the connection is released.
			connection.commit();
			connection.setAutoCommit(oldAutoCommit);
			closeConnection(connection, false);
		} catch (SQLException se) {
			DBManagerUtils.closeStatement(contentsInsert);
			DBManagerUtils.closeStatement(dictionaryInsert);
			DBManagerUtils.closeStatement(contentsUpdate);
			DBManagerUtils.closeStatement(dictionaryUpdate);
			DBManagerUtils.closeStatement(contentsDelete);
			DBManagerUtils.closeStatement(dictionaryDelete);
			DBManagerUtils.closeStatement(settingsUpdate);
			try {
				connection.rollback();
				connection.setAutoCommit(oldAutoCommit);
			} catch (SQLException se2) {
				LOG.error("BatchSQLSettingsSink.saveSettings: caught SQLException",
								se2);
			}
			closeConnection(connection, true);

			// An integrity constraint violation is not reported. After the rollback, the save is
			// retried through the superclass's non-batch path. Any other SQLException is wrapped
			// and thrown.
			if (!DBManagerUtils.isIntegrityConstraintViolation(se.getSQLState())) {
				LOG.error("BatchSQLSettingsSink.saveSettings: caught SQLException", se);
				throw new SettingsException(se);
			}

			super.saveSettings(settings);
		}
		// Invalidate the cached copy so the next read loads the saved data. This also runs after
		// the fallback save, but not when there was no difference.
		settings.getSource().invalidateSettings(settings.getUID());
	}
	
	/**
	 * Resolves a class by name for the logger. A missing class is rethrown as NoClassDefFoundError
	 * carrying the original message.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
