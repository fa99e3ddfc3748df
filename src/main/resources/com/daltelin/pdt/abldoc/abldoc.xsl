<?xml version="1.0" encoding="ISO-8859-1"?>
<!-- Renders an ABLDoc XML file (written by ABLDocXMLGenerator) as an HTML page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" indent="yes"/>

	<xsl:template match="/doc">
		<html>
			<head><title><xsl:value-of select="normalize-space(name)"/></title></head>
			<body>
				<h1><xsl:value-of select="normalize-space(type)"/>&#160;<xsl:value-of select="normalize-space(name)"/></h1>
				<xsl:if test="extends"><p>Inherits: <xsl:value-of select="extends"/></p></xsl:if>
				<xsl:if test="implements"><p>Implements: <xsl:value-of select="implements"/></p></xsl:if>
				<p><xsl:value-of select="summary"/></p>
				<xsl:apply-templates select="params"/>
				<xsl:apply-templates select="author|version|deprecated|usage|seealso|href"/>
				<xsl:if test="members/member">
					<h2>Members</h2>
					<xsl:apply-templates select="members/member"/>
				</xsl:if>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="member">
		<h3><xsl:value-of select="normalize-space(category)"/>&#160;<xsl:value-of select="@name"/></h3>
		<xsl:if test="normalize-space(declaration) != 'null'"><pre><xsl:value-of select="normalize-space(declaration)"/></pre></xsl:if>
		<p><xsl:value-of select="summary"/></p>
		<xsl:apply-templates select="params"/>
		<xsl:apply-templates select="return|visibility|exception|author|version|deprecated|usage|seealso|href"/>
	</xsl:template>

	<xsl:template match="params[param or paramsummary]">
		<h4>Parameters</h4>
		<xsl:if test="paramsummary"><p><xsl:value-of select="paramsummary"/></p></xsl:if>
		<ul>
			<xsl:for-each select="param">
				<li><xsl:value-of select="@type"/>&#160;<xsl:value-of select="normalize-space(name)"/> AS <xsl:value-of select="normalize-space(datatype)"/></li>
			</xsl:for-each>
		</ul>
	</xsl:template>

	<xsl:template match="params"/>

	<xsl:template match="*">
		<p><b><xsl:value-of select="name()"/>:</b>&#160;<xsl:value-of select="."/></p>
	</xsl:template>
</xsl:stylesheet>
