/*
 * Tests the two-level result cache. load wraps an L2 kind in a config XML, feeds it to
 * CacheManager.loadConfig and then calls reset, so getCacher uses the config just read. The file
 * cache is driven directly through FileCache with hand-built CacheObjects, and memcached through
 * CacheManager against a running server. The last test stores a grid under the key built from a
 * report's tag id and parameters, then checks that EngineFactory serves pages from it until the
 * expiry passes. The @After hook clears the static config.
 */
package com.cyvonia.ezReport.cache;

import static org.junit.Assert.*;

import com.cyvonia.ezReport.cache.impl.FileCache;
import com.cyvonia.ezReport.cache.impl.FileCacheConfig;
import com.cyvonia.ezReport.cache.impl.MemCacheConfig;
import com.cyvonia.ezReport.cache.impl.NoneCacheConfig;
import com.cyvonia.ezReport.engine.EngineException;
import com.cyvonia.ezReport.engine.EngineFactory;
import com.cyvonia.ezReport.engine.ReportEngine;
import com.cyvonia.ezReport.engine.impl.CacheGridPageEngine;
import com.cyvonia.ezReport.report.Parameter;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridData;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;

/** The result cache: the L2 kind from the XML, a grid kept in the file cache and in memcached until it expires. */
public class CacheTest {
  /** The memcached server .ci/run starts (host:port). */
  static final String MEMCACHED = System.getProperty("ez.memcached",
      System.getenv("EZ_MEMCACHED") != null ? System.getenv("EZ_MEMCACHED") : "127.0.0.1:11211");

  /**
   * Four rows at two per page make the two pages the engine test counts; the non-ASCII cell checks
   * that text survives serialization.
   */
  private static GridData grid() {
    GridData g = new GridData();
    g.setColCount(3);
    g.setRowCount(4);
    g.setCellData(1, 2, "cached 甲");
    g.setRowCountPerPage(2);
    return g;
  }

  private static void load(String l2, String rest) {
    CacheManager.loadConfig(new ByteArrayInputStream(("<ez:CacheConfiguration xmlns:ez=\"urn:x\"><ez:CoreCache>"
        + "<ez:Enable>true</ez:Enable><ez:MaxSize>8</ez:MaxSize><ez:DefaultExpiry>60000</ez:DefaultExpiry>"
        + "<ez:L2Cache>" + l2 + "</ez:L2Cache></ez:CoreCache>" + rest + "</ez:CacheConfiguration>").getBytes()));
    // The reset after each load makes getCacher use the config just read, which the asserts after
    // each load in loadConfigSelectsEachKind rely on.
    CacheManager.reset();
  }

  @After
  public void noCache() {
    // A null config followed by reset leaves the next test without this test's L2 cache.
    CacheManager.setCacheConfig(null);
    CacheManager.reset();
  }

  @Test
  public void loadConfigSelectsEachKind() throws Exception {
    File dir = Files.createTempDirectory("ezcfg").toFile();
    load("FILECACHE", "<ez:FileCache><ez:FilePath>" + dir + "</ez:FilePath><ez:FileSize>100000</ez:FileSize></ez:FileCache>");
    assertTrue(CacheManager.getCacheConfig() instanceof FileCacheConfig);
    assertTrue(CacheManager.getCacher().add("k", grid()));
    // The cache file is the key plus ".ezc" in the configured directory.
    assertTrue("the cacher writes to the file cache", new File(dir, "k.ezc").isFile());
    load("MEMCACHE", "<ez:MemCache><ez:ServerList><ez:Server><ez:Weight>1</ez:Weight>"
        + "<ez:Address>" + MEMCACHED + "</ez:Address></ez:Server></ez:ServerList></ez:MemCache>");
    assertTrue(CacheManager.getCacheConfig() instanceof MemCacheConfig);
    load("NONE", "");
    assertTrue(CacheManager.getCacheConfig() instanceof NoneCacheConfig);
  }

  @Test
  public void gridInFileCacheComesBackUntilExpiry() throws Exception {
    FileCacheConfig cfg = new FileCacheConfig();
    cfg.setFilePath(Files.createTempDirectory("ezfc").toString());
    cfg.setFileSize(1 << 20);
    FileCache cache = new FileCache(cfg);
    cache.init();
    GridData g = grid();
    CacheObject o = new CacheObject();
    o.obj = g;
    o.createTime = System.currentTimeMillis();
    // With an 800 ms expiry, the 1000 ms sleep below carries the time past createTime plus expiry,
    // so the second get returns null.
    o.expiry = 800;
    assertTrue(cache.add("grid#1#Path=a/b;", o));
    GridData back = (GridData) cache.get("grid#1#Path=a/b;", GridData.class).obj;
    // Comparing the serialized forms checks every cell and the rows-per-page setting at once.
    assertArrayEquals(GridData.gridToBytes(g), GridData.gridToBytes(back));
    Thread.sleep(1000);
    assertNull(cache.get("grid#1#Path=a/b;", GridData.class));
  }

  @Test
  public void gridInMemcachedComesBackUntilExpiry() throws Exception {
    MemCacheConfig cfg = new MemCacheConfig();
    cfg.setServerList(new String[] {MEMCACHED});
    cfg.setWeight(new Integer[] {1});
    CacheManager.setCacheConfig(cfg);
    CacheManager.reset();
    GridData g = grid();
    // The nanoTime suffix keeps keys unique on a shared server, where entries from earlier runs
    // may still be live.
    String key = "grid#2#" + System.nanoTime();
    assertTrue(CacheManager.getCacher().add(key, g, 1500)); // memcached counts whole seconds
    assertTrue(CacheManager.getCacher().add(key + "short", g, 400)); // less than a second
    assertTrue(CacheManager.getCacher().add(key + "long", g, 40L * 86400000L)); // more than 30 days
    String wide = key + "#Dept=" + "销售".repeat(40) + ";"; // short, but too long once URL-encoded
    // The result of this add is not asserted; the get after the reset checks that the wide key can
    // still be read back.
    CacheManager.getCacher().add(wide, g, 60000);
    CacheManager.reset(); // a new cacher: its core cache is empty, the grids come from memcached
    GridData back = (GridData) CacheManager.getCacher().get(key, GridData.class);
    assertNotNull("memcached at " + MEMCACHED + " holds the grid", back);
    assertArrayEquals(GridData.gridToBytes(g), GridData.gridToBytes(back));
    assertNotNull(CacheManager.getCacher().get(wide, GridData.class));
    // 3500 ms outlasts the 1500 ms and 400 ms entries but not the 40-day one, so only the key with
    // the "long" suffix is expected to remain.
    Thread.sleep(3500);
    // A fresh cacher has an empty core cache, so the nulls below come from memcached expiry and
    // not from the local copy.
    CacheManager.reset();
    assertNull(CacheManager.getCacher().get(key, GridData.class));
    assertNull(CacheManager.getCacher().get(key + "short", GridData.class));
    assertNotNull(CacheManager.getCacher().get(key + "long", GridData.class));
  }

  @Test
  public void cachedReportIsServedFromTheCacheUntilItExpires() throws Exception {
    // setCanCached lets EngineFactory look in the cache before generating.
    Report r = new Report();
    r.setCanCached(true);
    Parameter p = r.getParameters().add();
    p.setName("Year");
    p.setDataType(6);
    p.setValue("2026");
    GridData g = grid();
    // The key is "grid#", the report's tag id, "#", then "name=value;" for each parameter, which
    // matches the one the engine builds for Year. It expires in 1500 ms.
    CacheManager.getCacher().add("grid#" + r.getTagId() + "#Year=2026;", g, 1500);
    ReportEngine engine = EngineFactory.createEngine(r);
    assertTrue(engine instanceof CacheGridPageEngine);
    // Four rows at two per page give two pages.
    assertEquals(2, engine.getPageCount());
    assertEquals("cached 甲", engine.loadPage(-1).getCellData(1, 2));
    // Page 1 must equal the grid's own second page byte for byte.
    assertArrayEquals(GridData.gridToBytes(g.getPagedGridData(1)), GridData.gridToBytes(engine.loadPage(1)));
    try {
      engine.loadPage(2); // pages count from 0
      fail();
    } catch (EngineException e) {
    }
    // 1600 ms passes the 1500 ms expiry set above.
    Thread.sleep(1600);
    try {
      EngineFactory.createEngine(r); // expired: the report is generated again, behind the licence check
      fail();
    } catch (EngineException e) {
      // The cause must carry the expected message, showing that creation went past the cache to
      // generating the report.
      assertTrue(String.valueOf(e.getCause()), e.getCause().getMessage().contains("授权"));
    }
  }
}
