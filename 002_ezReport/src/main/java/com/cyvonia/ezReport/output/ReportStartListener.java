/*
 * Runs once when the web application starts. Loading the settings and loading the licence sit in
 * separate try blocks, so a failure in either is only written to the servlet log and never stops
 * start-up. Nothing is done on shutdown.
 */
package com.cyvonia.ezReport.output;

import com.cyvonia.ezReport.cache.CacheManager;
import com.cyvonia.ezReport.cache.impl.FileCacheConfig;
import com.cyvonia.ezReport.data.DataSourceRegister;
import com.cyvonia.ezReport.engine.ReportGenerator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Application start: reads WEB-INF/ezreport.properties, registers its data sources
 * (datasource.N.name/url/user/password/force), loads the licence file and the cache configuration.
 */
public class ReportStartListener implements ServletContextListener {
    public void contextInitialized(ServletContextEvent event) {
        ServletContext ctx = event.getServletContext();
        Properties p = new Properties();
        // If the properties resource is missing, in is null and p.load throws, which skips both
        // the data sources and the cache; the licence step still runs.
        try (InputStream in = ctx.getResourceAsStream("/WEB-INF/ezreport.properties")) {
            p.load(in);
            // Numbering starts at 1 and stops at the first missing name, so with entries 1, 2 and
            // 4 only 1 and 2 are registered.
            for (int i = 1; p.getProperty("datasource." + i + ".name") != null; i++) {
                String k = "datasource." + i + ".";
                // force defaults to "true" when absent; any other value except "true" (case
                // ignored) gives false.
                DataSourceRegister.registerDataSource(p.getProperty(k + "name"), p.getProperty(k + "url"),
                        p.getProperty(k + "user"), p.getProperty(k + "password"),
                        Boolean.parseBoolean(p.getProperty(k + "force", "true")));
            }
            // ${java.io.tmpdir} in the cache XML stands for the temp dir; a file cache dir is made.
            String xml = new String(Files.readAllBytes(new File(realPath(ctx, p.getProperty("cache.config"))).toPath()), "UTF-8");
            CacheManager.loadConfig(new ByteArrayInputStream(xml.replace("${java.io.tmpdir}",
                    System.getProperty("java.io.tmpdir")).getBytes("UTF-8")));
            if (CacheManager.getCacheConfig() instanceof FileCacheConfig)
                new File(((FileCacheConfig) CacheManager.getCacheConfig()).getFilePath()).mkdirs();
        } catch (Exception e) {
            ctx.log("ezReport: settings not loaded", e);
        }
        // Runs even when the settings block failed; p may then lack license.file, and realPath
        // passes the null path through unchanged.
        try {
            ReportGenerator.loadLicense(realPath(ctx, p.getProperty("license.file")));
        } catch (Exception e) {
            ctx.log("ezReport: licence not loaded: " + e.getMessage());
        }
    }

    /**
     * A relative path is resolved under the web application root; a null or absolute path, or one
     * for which getRealPath returns null, is returned unchanged.
     */
    private static String realPath(ServletContext ctx, String path) {
        String real = path == null || new File(path).isAbsolute() ? null : ctx.getRealPath("/" + path);
        return real != null ? real : path;
    }

    public void contextDestroyed(ServletContextEvent event) {
    }
}
