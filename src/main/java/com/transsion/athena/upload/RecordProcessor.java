/*
 * ConfigManager.collectRecords calls process once for each eligible tfgList entry.
 */
package com.transsion.athena.upload;

import com.transsion.athena.entry.config.EntryInfo;

public abstract class RecordProcessor {
	public abstract void process(EntryInfo config);
}
