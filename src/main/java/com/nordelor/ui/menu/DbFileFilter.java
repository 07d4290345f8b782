/*
 * Filename filter for the restore list that accepts only names ending in ".db".
 */
package com.nordelor.ui.menu;

import java.io.File;
import java.io.FilenameFilter;

class DbFileFilter implements FilenameFilter{


		final RestoreDialog owner;
		DbFileFilter(RestoreDialog dialog){
		   	owner = dialog;
		}
		
		public boolean accept(File dir, String filename) {
			return filename.endsWith(".db");
		}
	
}
