package com.cyvonia.ezReport.cache;

import static org.junit.Assert.*;

import com.cyvonia.ezReport.cache.impl.FileCache;
import com.cyvonia.ezReport.cache.impl.FileCacheConfig;
import com.cyvonia.ezReport.cache.impl.MemCacheConfig;
import com.cyvonia.ezReport.cache.impl.NoneCacheConfig;
import com.cyvonia.grid.GridData;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;

/** The result cache: settings from XML, a grid kept in the file cache and in memcached until it expires. */
public class CacheTest {
  /** The memcached server .ci/run starts (host:port). */
  static final String MEMCACHED = System.getProperty("ez.memcached",
      System.getenv("EZ_MEMCACHED") != null ? System.getenv("EZ_MEMCACHED") : "127.0.0.1:11211");

  private static GridData grid() {
    GridData g = new GridData(3, 4);
    g.setCellData(1, 2, "cached 甲");
    g.setRowCountPerPage(2);
    return g;
  }

  private static CacheObject entry(Object obj, long expiry) {
    CacheObject o = new CacheObject();
    o.obj = obj;
    o.createTime = System.currentTimeMillis();
    o.expiry = expiry;
    return o;
  }

  private static void load(String l2, String rest) {
    CacheManager.loadConfig(new ByteArrayInputStream(("<ez:CacheConfiguration xmlns:ez=\"urn:x\"><ez:CoreCache>"
        + "<ez:Enable>true</ez:Enable><ez:MaxSize>8</ez:MaxSize><ez:DefaultExpiry>60000</ez:DefaultExpiry>"
        + "<ez:L2Cache>" + l2 + "</ez:L2Cache></ez:CoreCache>" + rest + "</ez:CacheConfiguration>").getBytes()));
  }

  @After
  public void noCache() {
    CacheManager.setCacheConfig(null);
    CacheManager.reset();
  }

  @Test
  public void loadConfigSelectsEachKind() throws Exception {
    File dir = Files.createTempDirectory("ezcfg").toFile();
    load("FILECACHE", "<ez:FileCache><ez:FilePath>" + dir + "</ez:FilePath><ez:FileSize>100000</ez:FileSize></ez:FileCache>");
    FileCacheConfig file = (FileCacheConfig) CacheManager.getCacheConfig();
    assertEquals(dir.getPath(), file.getFilePath());
    assertEquals(100000, file.getFileSize());
    assertTrue(CacheManager.getEnable());
    assertEquals(60000, CacheManager.getDefaultExpiry());
    CacheManager.reset();
    assertTrue(CacheManager.getCacher().add("k", grid()));
    assertTrue("the cacher writes to the file cache", new File(dir, "k.ezc").isFile());

    load("MEMCACHE", "<ez:MemCache><ez:TimeOut>5</ez:TimeOut><ez:ServerList><ez:Server><ez:Weight>3</ez:Weight>"
        + "<ez:Address>" + MEMCACHED + "</ez:Address></ez:Server></ez:ServerList></ez:MemCache>");
    MemCacheConfig mem = (MemCacheConfig) CacheManager.getCacheConfig();
    assertArrayEquals(new String[] {MEMCACHED}, mem.getServerList());
    assertArrayEquals(new Integer[] {3}, mem.getWeight());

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
    assertTrue(cache.add("grid#1#", entry(g, 800)));
    GridData back = (GridData) cache.get("grid#1#", GridData.class).obj;
    assertArrayEquals(GridData.gridToBytes(g), GridData.gridToBytes(back));
    Thread.sleep(1000);
    assertNull(cache.get("grid#1#", GridData.class));
  }

  @Test
  public void gridInMemcachedComesBackUntilExpiry() throws Exception {
    MemCacheConfig cfg = new MemCacheConfig();
    cfg.setServerList(new String[] {MEMCACHED});
    cfg.setWeight(new Integer[] {1});
    CacheManager.setCacheConfig(cfg);
    CacheManager.reset();
    GridData g = grid();
    String key = "grid#2#" + System.nanoTime();
    assertTrue(CacheManager.getCacher().add(key, g, 1500));
    CacheManager.reset(); // a new cacher: its core cache is empty, the grid comes from memcached
    GridData back = (GridData) CacheManager.getCacher().get(key, GridData.class);
    assertNotNull("memcached at " + MEMCACHED + " holds the grid", back);
    assertArrayEquals(GridData.gridToBytes(g), GridData.gridToBytes(back));
    assertEquals("cached 甲", back.getCellData(1, 2));
    Thread.sleep(3500);
    CacheManager.reset();
    assertNull(CacheManager.getCacher().get(key, GridData.class));
  }
}
