/*
 * Checks that cache settings survive a save and a reload through CacheManager. load first resets
 * the static settings to values unlike the expected ones, so each assertion proves the parse set
 * that value. saveAndLoad reads the given XML, writes the resulting settings with saveConfig into
 * a byte buffer, then loads those bytes again. Each test then checks the fields of its L2 config
 * kind after the second load.
 */
package com.cyvonia.ezReport.cache;

import static org.junit.Assert.*;

import com.cyvonia.ezReport.cache.impl.FileCacheConfig;
import com.cyvonia.ezReport.cache.impl.MemCacheConfig;
import com.cyvonia.ezReport.cache.impl.NoneCacheConfig;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Test;

/** The settings CacheManager.loadConfig reads come back unchanged through saveConfig and a second load. */
public class CacheConfigRoundTripTest {
  /**
   * Opens the document and the core cache section with the values load asserts: enabled, size 64
   * and expiry 120000. Each test appends its L2 kind and section and closes the elements.
   */
  private static final String HEAD = "<?xml version='1.0' encoding='UTF-8'?>"
      + "<ez:CacheConfiguration xmlns:ez='http://www.vendor.example/cacheconfiguration'>"
      + "<ez:CoreCache><ez:Enable>true</ez:Enable><ez:MaxSize>64</ez:MaxSize><ez:DefaultExpiry>120000</ez:DefaultExpiry>";

  /**
   * CacheManager settings are static and outlive a test, so they are put back after every test to
   * keep one test's config from reaching another.
   */
  @After
  public void restore() {
    CacheManager.setEnable(false);
    CacheManager.setServerCacheSize(32);
    CacheManager.setDefaultExpiry(3600000L);
    CacheManager.setCacheConfig(new NoneCacheConfig());
  }

  private static void load(byte[] xml) {
    // These values differ from HEAD's true, 64 and 120000, so a setting the parse skipped would
    // fail the assertions below.
    CacheManager.setEnable(false);
    CacheManager.setServerCacheSize(1);
    CacheManager.setDefaultExpiry(1);
    CacheManager.setCacheConfig(new NoneCacheConfig());
    CacheManager.loadConfig(new ByteArrayInputStream(xml));
    assertTrue(CacheManager.getEnable());
    assertEquals(64, CacheManager.getServerCacheSize());
    assertEquals(120000L, CacheManager.getDefaultExpiry());
  }

  private static void saveAndLoad(String xml) {
    // UTF-8 bytes match the encoding that HEAD declares.
    load(xml.getBytes(StandardCharsets.UTF_8));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    CacheManager.saveConfig(out);
    load(out.toByteArray());
  }

  @Test
  public void fileCacheSettingsSurviveSaveAndLoad() {
    // The path holds a space and an escaped ampersand, so saveConfig must escape it again; after
    // parsing, the value holds a plain ampersand.
    saveAndLoad(HEAD + "<ez:L2Cache>FILECACHE</ez:L2Cache></ez:CoreCache>"
        + "<ez:FileCache><ez:FilePath>/tmp/ez cache&amp;1</ez:FilePath><ez:FileSize>1048576</ez:FileSize></ez:FileCache>"
        + "</ez:CacheConfiguration>");
    FileCacheConfig c = (FileCacheConfig) CacheManager.getCacheConfig();
    assertEquals("/tmp/ez cache&1", c.getFilePath());
    assertEquals(1048576L, c.getFileSize());
  }

  @Test
  public void memCacheServersAndWeightsSurviveSaveAndLoad() {
    saveAndLoad(HEAD + "<ez:L2Cache>MEMCACHE</ez:L2Cache></ez:CoreCache>"
        + "<ez:MemCache><ez:TimeOut>30</ez:TimeOut><ez:ServerList>"
        + "<ez:Server><ez:Weight>3</ez:Weight><ez:Address>10.0.0.1:11211</ez:Address></ez:Server>"
        + "<ez:Server><ez:Weight>1</ez:Weight><ez:Address>cache2:11212</ez:Address></ez:Server>"
        + "</ez:ServerList></ez:MemCache></ez:CacheConfiguration>");
    MemCacheConfig c = (MemCacheConfig) CacheManager.getCacheConfig();
    assertEquals(30, c.getTimeout());
    // Addresses and weights pair up by index: weight 3 goes with the first address and weight 1
    // with the second, so both arrays must keep their order.
    assertArrayEquals(new String[] {"10.0.0.1:11211", "cache2:11212"}, c.getServerList());
    assertArrayEquals(new Integer[] {3, 1}, c.getWeight());
  }
}
