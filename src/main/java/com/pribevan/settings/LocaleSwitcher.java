/*
 * Picks the app locale from the language name that MainActivity.loadLanguage returns, then applies
 * it. Every branch overwrites the newLocale argument, so its incoming value is never used.
 * "Deutsch" gives German, "Español" gives "aa" or "es" depending on loadPersonalSex, and any other
 * name gives English. The chosen locale becomes the JVM default and is written into both the
 * context's resources and res.
 */
package com.pribevan.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import app.profiler.MainActivity;

import java.util.Locale;

public class LocaleSwitcher {

	public static void setAppLocale(Resources res, Locale newLocale,
			Context context) {
		DisplayMetrics dm = res.getDisplayMetrics();
		String cCode = MainActivity.loadLanguage();
		Configuration conf = new Configuration();

		if (cCode.equalsIgnoreCase("Deutsch")) {
			Locale.setDefault(Locale.GERMAN);
			newLocale = Locale.GERMAN;
		} else if (cCode.equalsIgnoreCase("Español")) {
			MainActivity appConfig = new MainActivity();
			System.out.println("~~ current languge selected as. "
					+ appConfig.loadPersonalSex());
			if (appConfig.loadPersonalSex().equalsIgnoreCase("Female") == true) {
				// Female users get the separate "aa" resource set
				Locale locale = new Locale("aa");
				newLocale = locale;
			} else {
				Locale locale = new Locale("es");
				newLocale = locale;
			}
			Locale.setDefault(newLocale);
		} else {
			Locale.setDefault(Locale.ENGLISH);
			newLocale = Locale.ENGLISH;
		}

		conf.locale = newLocale;
		context.getResources()
				.updateConfiguration(conf,
						context.getResources().getDisplayMetrics());
		res.updateConfiguration(conf, dm);

	}

}
