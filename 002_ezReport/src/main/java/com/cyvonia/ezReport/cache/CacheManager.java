/*
 * Holds process-wide cache settings in static fields: the on flag, core cache size, default expiry
 * and second-level cache config. getCacher builds one shared Cacher from the current config on
 * first use and keeps it until reset() drops it, so config changes reach new callers only after a
 * reset. A registry maps a flag class to its serializer, seeded with a GridSerializer when the
 * class loads. Saver writes the settings as ez:-prefixed XML, and Loader reads them back into the
 * static fields once the whole document has parsed.
 */
package com.cyvonia.ezReport.cache;

import com.cyvonia.ezReport.cache.impl.FileCacheConfig;
import com.cyvonia.ezReport.cache.impl.GridSerializer;
import com.cyvonia.ezReport.cache.impl.MemCacheConfig;
import com.cyvonia.ezReport.cache.impl.NoneCacheConfig;
import com.cyvonia.xml.XMLException;
import com.cyvonia.xml.XMLWriter;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CacheManager {
	/**
	 * 不使用缓存
	 */
	public static final int NONE_CACHE = 0;

	/**
	 * 内存缓存
	 */
	public static final int MEM_CACHE = 1;

	/**
	 * 文件缓存
	 */
	public static final int FILE_CACHE = 2;

	/**
	 * Only static members are used, so no instances are created.
	 */
	private CacheManager() {
	};

	/**
	 * 是否启用
	 */
	private static boolean enable = false;

	/**
	 * 一级缓存（即核心缓存）的最大容量
	 */
	private static int serverCacheSize = 32;

	/**
	 * 缺省的过期时间
	 */
	private static long defaultExpiry = 3600000L;

	/**
	 * Starts as NoneCacheConfig, so Saver and getCacher see a non-null config even before any
	 * load.
	 */
	private static ICacheConfig cacheConfig = new NoneCacheConfig();

	/**
	 * Stays null until the first getCacher call, and reset() sets it back to null.
	 */
	private static Cacher cacher = null;

	/**
	 * 获得定制的缓存器
	 * 
	 * @return 缓存器对象
	 */
	public static synchronized Cacher getCacher() {
		// The method is synchronized, so concurrent first calls build only one Cacher; later
		// setCacheConfig calls do not change it.
		if (cacher == null) {
			cacher = new Cacher(cacheConfig);
		}
		return cacher;
	}

	/**
	 * 重置缓存，即使之前的配置信息已经存入缓存，但是调用reset()后，cacheManager之前的缓存中的内容将被清空，之后的缓存内容来源于新的配置信息。
	 */
	public static synchronized void reset() {
		// Callers that already hold the old Cacher keep using it; the next getCacher builds a new
		// one from whatever cacheConfig is then set.
		cacher = null;
	}

	/**
	 * 设置是否启用缓存
	 * 
	 * @param enable
	 *            指示是否启用缓存，如值为true表示启用，false表示不启用。
	 */
	public static void setEnable(boolean enable) {
		CacheManager.enable = enable;
	}

	/**
	 * 设置一级缓存（即核心缓存）的最大容量
	 * 
	 * @param serverCacheSize
	 *            一级缓存的最大容量
	 */
	public static void setServerCacheSize(int serverCacheSize) {
		CacheManager.serverCacheSize = serverCacheSize;
	}

	/**
	 * 设置缺省的过期时间
	 * 
	 * @param defaultExpiry
	 *            缺省的过期时间
	 */
	public static void setDefaultExpiry(long defaultExpiry) {
		CacheManager.defaultExpiry = defaultExpiry;
	}

	/**
	 * 获取是否启用缓存标记
	 * 
	 * @return 返回true表示启用了缓存，否则没有启用缓存。
	 */
	public static boolean getEnable() {
		return enable;
	}

	/**
	 * 获取一级缓存（即核心缓存）的最大容量
	 * 
	 * @return 返回一级缓存的最大容量
	 */
	public static int getServerCacheSize() {
		return serverCacheSize;
	}

	/**
	 * 获取缺省的过期时间
	 * 
	 * @return 返回缺省过期时间
	 */
	public static long getDefaultExpiry() {
		return defaultExpiry;
	}

	/**
	 * 注册序列化器
	 * 
	 * @param clazz
	 *            序列化器的标示类型
	 * @param serializer
	 *            序列化器
	 */
	public static synchronized void regSerializer(Class clazz,
			ISerializer serializer) {
		// HashMap.put replaces any serializer already registered under the same class.
		serializerMap.put(clazz, serializer);
	}

	/**
	 * 获取标示类型对应的序列化器
	 * 
	 * @param clazz
	 *            序列化器的标示类型
	 * @return 返回序列化器
	 */
	public static synchronized ISerializer getSerializer(Class clazz) {
		// Returns null when nothing is registered for exactly this class; superclasses are not
		// searched.
		return (ISerializer) serializerMap.get(clazz);
	}

	/**
	 * Raw map guarded by the synchronized reg/get methods; it must stay above the static block,
	 * since static initializers run in textual order and regSerializer would otherwise meet a null
	 * map.
	 */
	private static final HashMap serializerMap = new HashMap();

	static { // 注册缺省的序列化器
		ISerializer serializer = new GridSerializer();
		// The default serializer is keyed by the class it reports as its own flag class.
		CacheManager.regSerializer(serializer.getFlagClass(), serializer);
	}

	/**
	 * 设置二级缓存的配置对象
	 * 
	 * @param cacheConfig
	 *            二级缓存的配置对象
	 */
	public static void setCacheConfig(ICacheConfig cacheConfig) {
		// A null argument becomes NoneCacheConfig, which also covers Loader when the document has
		// no L2Cache element.
		if (cacheConfig == null) {
			cacheConfig = new NoneCacheConfig();
		}
		// An already built Cacher keeps its old second-level cache; call reset() for the new
		// config to take effect.
		CacheManager.cacheConfig = cacheConfig;
	}

	/**
	 * 获取二级缓存的配置信息
	 * 
	 * @return 缓存配置对象
	 */
	public static ICacheConfig getCacheConfig() {
		return cacheConfig;
	}

	private static final String XML_PREFIX = "ez:";

	/**
	 * Loader matches these names against the qualified element name, so a document must use
	 * exactly the ez: prefix to be read.
	 */
	private static final String XML_ROOT_TAG = "ez:" + "CacheConfiguration";

	private static final String XML_CORECACHE = "ez:" + "CoreCache";

	private static final String XML_ENABLE = "ez:" + "Enable";

	private static final String XML_MAXSIZE = "ez:" + "MaxSize";

	private static final String XML_DEFAULTEXPIRY = "ez:" + "DefaultExpiry";

	private static final String XML_L2CACHE = "ez:" + "L2Cache";

	private static final String XML_FILECACHE = "ez:" + "FileCache";

	private static final String XML_FILEPATH = "ez:" + "FilePath";

	private static final String XML_FILESIZE = "ez:" + "FileSize";

	private static final String XML_MEMCACHE = "ez:" + "MemCache";

	private static final String XML_SERVERLIST = "ez:" + "ServerList";

	private static final String XML_TIMEOUT = "ez:" + "TimeOut";

	private static final String XML_SERVER = "ez:" + "Server";

	private static final String XML_ADDRESS = "ez:" + "Address";

	private static final String XML_WEIGHT = "ez:" + "Weight";

	/**
	 * 将缓存的配置信息按照提定的格式保存到流。
	 * 
	 * @param stream
	 *            保存数据流
	 */
	public static synchronized void saveConfig(OutputStream stream) {
		// A null stream is ignored without writing anything.
		if (stream == null) {
			return;
		}
		try {
			// Writer failures surface as RuntimeException, while loadConfig only prints its
			// errors.
			new Saver(stream).save();
		} catch (XMLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Takes a snapshot of the config kind once, then writes the root, the core section and the
	 * matching second-level section.
	 */
	private static class Saver {
		private XMLWriter writer;

		private int currentCache;

		public Saver(OutputStream stream) throws XMLException {
			writer = new XMLWriter(stream, "UTF-8");
			// A config of any other ICacheConfig class leaves currentCache at 0 (NONE_CACHE), so
			// only the core section is written, with L2Cache NONE.
			if (cacheConfig instanceof NoneCacheConfig) {
				currentCache = CacheManager.NONE_CACHE;
			} else if (cacheConfig instanceof FileCacheConfig) {
				currentCache = CacheManager.FILE_CACHE;
			} else if (cacheConfig instanceof MemCacheConfig) {
				currentCache = CacheManager.MEM_CACHE;
			}
		}

		public void save() throws XMLException {
			writer.beginNode(XML_ROOT_TAG);
			writer.setAttribute("xmlns:ez",
					"http://www.vendor.example/cacheconfiguration");
			writer.setAttribute("xmlns:xsi",
					"http://www.w3.org/2001/XMLSchema-instance");
			writer
					.setAttribute("xsi:schemaLocation",
							"http://www.vendor.example/cacheconfiguration cacheconfiguration.xsd ");
			// The core section, which holds L2Cache, must come first, because Loader only applies
			// file or memcache values after L2Cache has created the matching config object.
			writeCore();
			switch (currentCache) {
			case CacheManager.NONE_CACHE:
				break;
			case CacheManager.MEM_CACHE:
				writeMem();
				break;
			case CacheManager.FILE_CACHE:
				writeFile();
				break;
			}
			writer.endNode();
			// The stream is flushed but not closed; the caller owns it.
			writer.flush();
		}

		private void writeCore() throws XMLException {
			writer.beginNode(XML_CORECACHE);
			writer.writeNode(XML_ENABLE, String.valueOf(enable));
			writer.writeNode(XML_MAXSIZE, String.valueOf(serverCacheSize));
			writer.writeNode(XML_DEFAULTEXPIRY, String.valueOf(defaultExpiry));
			switch (currentCache) {
			case CacheManager.NONE_CACHE:
				writer.writeNode(XML_L2CACHE, "NONE");
				break;
			case CacheManager.MEM_CACHE:
				writer.writeNode(XML_L2CACHE, "MEMCACHE");
				break;
			case CacheManager.FILE_CACHE:
				writer.writeNode(XML_L2CACHE, "FILECACHE");
				break;
			// Unreachable with the constructor's values, but it keeps the element present for any
			// other kind.
			default:
				writer.writeNode(XML_L2CACHE, "NONE");
				break;
			}
			writer.endNode();
		}

		private void writeFile() throws XMLException {
			FileCacheConfig config = (FileCacheConfig) cacheConfig;
			writer.beginNode(XML_FILECACHE);
			writer.writeNode(XML_FILEPATH, config.getFilePath());
			writer.writeNode(XML_FILESIZE, String.valueOf(config.getFileSize()));
			writer.endNode();
		}

		private void writeMem() throws XMLException {
			MemCacheConfig config = (MemCacheConfig) cacheConfig;
			writer.beginNode(XML_MEMCACHE);
			writer.writeNode(XML_TIMEOUT, String.valueOf(config.getTimeout()));
			writer.beginNode(XML_SERVERLIST);
			String[] serverList = config.getServerList();
			Integer[] weight = config.getWeight();
			// Servers and weights pair by index: with three servers and two weights, the third
			// server is written with weight 0, and extra weights beyond the server count are
			// dropped.
			for (int i = 0; i < serverList.length; i++) {
				writer.beginNode(XML_SERVER);
				if (i < weight.length) {
					writer.writeNode(XML_WEIGHT, String.valueOf(weight[i]));
				} else {
					writer.writeNode(XML_WEIGHT, String.valueOf(0));
				}
				writer.writeNode(XML_ADDRESS, serverList[i]);
				writer.endNode();
			}
			// The first end closes ServerList and the second closes MemCache.
			writer.endNode();
			writer.endNode();
		}
	}

	/**
	 * 加载缓存的配置信息
	 * 
	 * @param stream
	 *            指定的数据流
	 */
	public static void loadConfig(InputStream stream) {
		// A null stream is ignored and the current settings stay as they are.
		if (stream == null) {
			return;
		}
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 不解析外部实体
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = spf.newSAXParser();
			Loader loader = new Loader();
			parser.parse(new InputSource(stream), loader);
		} catch (Exception e) {
			// Any parse or number error stops parsing before endDocument, so it is printed and the
			// current settings stay unchanged.
			e.printStackTrace();
		}
	}

	/**
	 * Gathers values into temporary fields while SAX walks the document and applies them all
	 * together in endDocument.
	 */
	private static class Loader extends DefaultHandler {

		/**
		 * Collects character data since the previous end tag; each endElement takes it and clears
		 * it.
		 */
		private StringBuffer buffer;

		private Stack stack;

		/**
		 * Shadows the static flag and defaults to false, so a document without Enable turns
		 * caching off.
		 */
		private boolean enable = false;

		/**
		 * Stays 0 when MaxSize or DefaultExpiry is missing, and endDocument still applies that 0.
		 */
		private int serverCacheSizeTemp;

		private long defaultExpiryTemp;

		/**
		 * Null until an L2Cache element is read; setCacheConfig turns a null into NoneCacheConfig.
		 */
		private ICacheConfig cacheconfigTemp;

		/**
		 * Created at each MemCache start tag and filled only when the config is a MemCacheConfig.
		 */
		private List memcachedServerList;

		private List memcachedWeightList;

		public Loader() {
			buffer = new StringBuffer();
			stack = new Stack();
		}

		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (XML_ROOT_TAG.equals(qName)) {
				stack.push(XML_ROOT_TAG);
			} else if (XML_CORECACHE.equals(qName)) {
				stack.push(XML_CORECACHE);
			} else if (XML_FILECACHE.equals(qName)) {
				stack.push(XML_FILECACHE);
			} else if (XML_MEMCACHE.equals(qName)) {
				stack.push(XML_MEMCACHE);
				memcachedServerList = new ArrayList();
				memcachedWeightList = new ArrayList();
			}
		}

		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// Taking and clearing the text at every end tag gives each leaf only its own text;
			// whitespace between elements is trimmed or cleared by the next end tag.
			String text = buffer.toString().trim();
			buffer.delete(0, buffer.length());
			if (XML_ROOT_TAG.equals(qName)) {
				stack.pop();
			} else if (XML_CORECACHE.equals(qName)) {
				stack.pop();
			} else if (XML_FILECACHE.equals(qName)) {
				stack.pop();
			} else if (XML_MEMCACHE.equals(qName)) {
				stack.pop();
			} else if (XML_ENABLE.equals(qName)) {
				// Only "true", in any letter case, gives true; any other text gives false.
				enable = new Boolean(text).booleanValue();
			} else if (XML_MAXSIZE.equals(qName)) {
				// Non-numeric text throws NumberFormatException, which aborts the whole load.
				serverCacheSizeTemp = Integer.parseInt(text);
			} else if (XML_DEFAULTEXPIRY.equals(qName)) {
				defaultExpiryTemp = Long.parseLong(text);
			} else if (XML_L2CACHE.equals(qName)) {
				// L2Cache must appear before the FileCache or MemCache section, or the instanceof
				// guards below drop that section's values.
				createCacheConfig(text);
			} else if (XML_FILEPATH.equals(qName)) {
				if (cacheconfigTemp instanceof FileCacheConfig) {
					((FileCacheConfig) cacheconfigTemp).setFilePath(text);
				}
			} else if (XML_FILESIZE.equals(qName)) {
				if (cacheconfigTemp instanceof FileCacheConfig) {
					((FileCacheConfig) cacheconfigTemp).setFileSize(Long
							.parseLong(text));
				}
			} else if (XML_TIMEOUT.equals(qName)) {
				if (cacheconfigTemp instanceof MemCacheConfig) {
					((MemCacheConfig) cacheconfigTemp).setTimeout(Integer
							.parseInt(text));
				}
			} else if (XML_ADDRESS.equals(qName)) {
				if (cacheconfigTemp instanceof MemCacheConfig) {
					memcachedServerList.add(text);
				}
			} else if (XML_WEIGHT.equals(qName)) {
				if (cacheconfigTemp instanceof MemCacheConfig) {
					// Weights are kept in document order and paired with addresses by position
					// when ServerList ends.
					memcachedWeightList.add(new Integer(text));
				}
			} else if (XML_SERVERLIST.equals(qName)) {
				// At ServerList end both lists become arrays on the config and are then cleared.
				if (cacheconfigTemp instanceof MemCacheConfig) {
					((MemCacheConfig) cacheconfigTemp)
							.setServerList((String[]) memcachedServerList
									.toArray(new String[0]));
					((MemCacheConfig) cacheconfigTemp)
							.setWeight((Integer[]) memcachedWeightList
									.toArray(new Integer[0]));
					memcachedServerList.clear();
					memcachedWeightList.clear();
				}
			}
		}

		private void createCacheConfig(String kind) {
			// Matching is case-sensitive; any unknown value, for example "filecache", falls back
			// to NoneCacheConfig.
			if ("FILECACHE".equals(kind)) {
				cacheconfigTemp = new FileCacheConfig();
			} else if ("MEMCACHE".equals(kind)) {
				cacheconfigTemp = new MemCacheConfig();
			} else {
				cacheconfigTemp = new NoneCacheConfig();
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Chunks are appended as is. The whole value is trimmed once when its element ends.
			buffer.append(ch, start, length);
		}

		/**
		 * All four settings are overwritten, including those absent from the document, and only
		 * after a complete parse; an existing Cacher is unaffected until reset().
		 */
		public void endDocument() throws SAXException {
			CacheManager.setEnable(enable);
			CacheManager.setDefaultExpiry(defaultExpiryTemp);
			CacheManager.setServerCacheSize(serverCacheSizeTemp);
			CacheManager.setCacheConfig(cacheconfigTemp);
		}
	}

	/**
	 * Round trip in the working directory: loads NewFile.xml, then saves the resulting settings to
	 * NewFile2.xml.
	 */
	public static void main(String[] args) throws Exception {
		FileInputStream f = new FileInputStream("NewFile.xml");
		loadConfig(f);
		f.close();
		FileOutputStream fo = new FileOutputStream("NewFile2.xml");
		saveConfig(fo);
		fo.close();
	}
}
