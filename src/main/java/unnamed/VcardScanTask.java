/*
 * Searches external storage recursively for files whose names end in .vcf, logs each path found
 * and returns the list in an Intent extra, with a shared cancel flag that stops the search early.
 */
package unnamed;
import com.mitavik.mobile.bcr.log.Logger;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VcardScanTask implements ServiceAction {

	public AtomicBoolean canceled;

	@Override
	public Intent execute(AtomicBoolean canceled) {
		// Stored in a field because collectVcfFiles reads it on every recursive call, so it must
		// be set before that method runs.
		this.canceled = canceled;
		File dir = Environment.getExternalStorageDirectory();

		ArrayList<File> result = new ArrayList<File>();
		collectVcfFiles(dir, result);
		for (File f : result) {
			Logger.debug("ScanTask", f.getAbsolutePath());
		}
		Intent i = new Intent();
		i.putExtra("com.mitavik.mobile.bcr.FILES", result);
		return i;
	}

	public final void collectVcfFiles(File dir, List<File> result) {
		// Checked once per directory: after cancellation, files in the directory already being
		// looped over are still added, but no deeper directory is entered.
		if (canceled.get()) {
			return;
		}

		File[] files = dir.listFiles();
		// listFiles returns null when the path is not a readable directory, so that subtree is
		// skipped.
		if (files == null) {
			return;
		}

		for (File f : files) {
			// The suffix match is case-sensitive, so a name ending in .VCF is not collected.
			if (f.isFile() && f.getName().endsWith(".vcf")) {
				result.add(f);
			}

			if (f.isDirectory()) {
				collectVcfFiles(f, result);
			}
		}
	}
}
