// Replacement for the maker's com.cyvonia.sql library, written from this project's calls.
package com.cyvonia.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns named parameters "?Name" of a SQL text into JDBC "?" and keeps the names in order (a bare
 * "?" gives ""). A name is letters, digits and '_'. Quoted text ('...', "...") and comments are
 * copied unchanged; everything else is copied verbatim.
 */
public class SQLPretreatment
{
	private final String source;
	private String sql;
	private String[] paramNames = new String[0];

	public SQLPretreatment(String sql)
	{
		this.source = sql;
		this.sql = sql;
	}

	public void execute() throws DBException
	{
		if (source == null)
			throw new DBException("SQL text is empty");
		StringBuilder out = new StringBuilder(source.length());
		List<String> names = new ArrayList<String>();
		int n = source.length();
		int i = 0;
		while (i < n)
		{
			char c = source.charAt(i);
			int end = i + 1;
			if (c == '\'' || c == '"')
			{
				// quoted text, a doubled quote stays inside
				while (end < n)
				{
					if (source.charAt(end) == c)
					{
						if (end + 1 < n && source.charAt(end + 1) == c)
							end += 2;
						else
						{
							end++;
							break;
						}
					}
					else
						end++;
				}
			}
			else if (c == '-' && i + 1 < n && source.charAt(i + 1) == '-')
			{
				while (end < n && source.charAt(end) != '\n')
					end++;
			}
			else if (c == '/' && i + 1 < n && source.charAt(i + 1) == '*')
			{
				int close = source.indexOf("*/", i + 2);
				end = close < 0 ? n : close + 2;
			}
			else if (c == '?')
			{
				while (end < n && (Character.isLetterOrDigit(source.charAt(end)) || source.charAt(end) == '_'))
					end++;
				names.add(source.substring(i + 1, end));
				out.append('?');
				i = end;
				continue;
			}
			out.append(source, i, end);
			i = end;
		}
		sql = out.toString();
		paramNames = names.toArray(new String[names.size()]);
	}

	/** The SQL with plain "?" markers (the original text before execute()). */
	public String getSQL()
	{
		return sql;
	}

	/** Parameter names in the order of their "?" markers; never null. */
	public String[] getParamNames()
	{
		return paramNames;
	}
}
