#!/usr/bin/env python3
"""Starts the program in its host: Eclipse 4.30, laid out from the jars Maven gathered, with the
program's plug-in bundles.

usage: python3 host/eclipse.py start [WORKSPACE]   build, lay out and start the workbench
       python3 host/eclipse.py test [CLASS ...]    run the *HostTest classes (or those named) inside
                                                   Eclipse (after `mvn package`; `mvn verify` calls it)
Where there is no display, Eclipse runs under Xvfb.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
INSTALL = os.path.join(TARGET, 'eclipse', 'install')
# plain jars that org.eclipse.e4.ui.css.core needs as one bundle org.apache.batik.css
BATIK = re.compile(r'^(batik-[a-z0-9-]+?|xmlgraphics-commons|xml-apis-ext)-[\d.]+\.jar$')
# jars that are no bundles and that nothing needs here, or that the core bundle holds inside
# Lucene's jars, which the help search needs as bundles, carry no OSGi headers: they get them here
LUCENE = re.compile(r'^lucene-([a-z-]+)-([\d.]+)\.jar$')
SKIP = re.compile(r'^(commons-logging|animal-sniffer-annotations|antlr|ant|ant-launcher|esapi|sonar-check-api|fw)-[\d.]+\.jar$')
PACKAGES = ['xvfb', 'xauth', 'libgtk-3-0', 'libwebkit2gtk-4.1-0', 'libeclipse-wst-sse-core-java', 'libeclipse-wst-sse-ui-java',
            'libeclipse-wst-xml-core-java', 'libeclipse-wst-common-frameworks-java',
            'libeclipse-wst-common-project-facet-core-java']


def manifest(jar):
	"""The main attributes of a jar's manifest, continuation lines joined."""
	try:
		text = zipfile.ZipFile(jar).read('META-INF/MANIFEST.MF').decode('utf-8', 'replace')
	except KeyError:
		return {}
	attrs = {}
	for line in re.sub(r'\r?\n ', '', text).split('\n\n')[0].splitlines():
		if ':' in line:
			key, value = line.split(':', 1)
			attrs[key.strip()] = value.strip()
	return attrs


def write_manifest(attrs):
	lines = []
	for key, value in attrs.items():
		line = f'{key}: {value}'
		first = True
		while line:
			chunk, line = line[:71 if first else 70], line[71 if first else 70:]
			lines.append(chunk if first else ' ' + chunk)
			first = False
	return ('\n'.join(lines) + '\n\n').encode()


def split_header(value):
	"""Splits a manifest header on the commas that are not inside quotes."""
	return [p for p in re.split(r',(?=(?:[^"]*"[^"]*")*[^"]*$)', value) if p]


def copy_with_manifest(src, dest, attrs):
	with zipfile.ZipFile(src) as zin, zipfile.ZipFile(dest, 'w', zipfile.ZIP_DEFLATED) as zout:
		zout.writestr('META-INF/MANIFEST.MF', write_manifest(attrs))
		for item in zin.infolist():
			if item.filename != 'META-INF/MANIFEST.MF':
				zout.writestr(item, zin.read(item.filename))


def merge_batik(jars, dest):
	packages = set()
	with zipfile.ZipFile(dest, 'w', zipfile.ZIP_DEFLATED) as zout:
		seen = set()
		for jar in jars:
			with zipfile.ZipFile(jar) as zin:
				for item in zin.infolist():
					name = item.filename
					if name in seen or name.startswith('META-INF/') or name.endswith('/'):
						continue
					seen.add(name)
					zout.writestr(item, zin.read(name))
					if name.endswith('.class'):
						packages.add(os.path.dirname(name).replace('/', '.'))
		exports = ','.join(p + (';version="1.3.0"' if p.startswith('org.w3c.css.sac') else ';version="1.17.0"')
		                   for p in sorted(packages))
		zout.writestr('META-INF/MANIFEST.MF', write_manifest({
			'Manifest-Version': '1.0', 'Bundle-ManifestVersion': '2', 'Bundle-SymbolicName': 'org.apache.batik.css',
			'Bundle-Version': '1.17.0', 'Export-Package': exports, 'DynamicImport-Package': '*'}))


def lucene_bundle(jar, part, version, dest):
	"""Copies a Lucene jar as the bundle org.apache.lucene.<part>, exporting its packages."""
	with zipfile.ZipFile(jar) as z:
		packages = sorted({os.path.dirname(n).replace('/', '.') for n in z.namelist()
		                   if n.endswith('.class') and '/' in n and not n.startswith('META-INF/')})
	attrs = {'Manifest-Version': '1.0', 'Bundle-ManifestVersion': '2', 'Bundle-SymbolicName': 'org.apache.lucene.' + part,
	         'Bundle-Version': version, 'Export-Package': ','.join(f'{p};version="{version}"' for p in packages)}
	if part != 'core':
		attrs['Require-Bundle'] = 'org.apache.lucene.core' + (',org.apache.lucene.analysis-common' if part != 'analysis-common' else '')
	copy_with_manifest(jar, dest, attrs)
	return 'org.apache.lucene.' + part


def layout(with_tests):
	"""Lays out plugins/ and configuration/ under target/eclipse/install."""
	lib = os.path.join(TARGET, 'eclipse', 'lib')
	bundles = os.path.join(TARGET, 'bundles')
	if not os.path.isdir(lib) or not os.path.isdir(bundles):
		sys.exit('run "mvn -B package" first: target/eclipse/lib or target/bundles is missing')
	shutil.rmtree(INSTALL, ignore_errors=True)
	plugins = os.path.join(INSTALL, 'plugins')
	os.makedirs(plugins)
	os.makedirs(os.path.join(INSTALL, 'configuration', 'org.eclipse.equinox.simpleconfigurator'))
	entries, batik = [], []
	for jar in sorted(glob.glob(os.path.join(lib, '*.jar'))):
		name = os.path.basename(jar)
		if BATIK.match(name):
			batik.append(jar)
			continue
		lucene = LUCENE.match(name)
		if lucene:
			dest = os.path.join(plugins, f'org.apache.lucene.{lucene[1]}_{lucene[2]}.jar')
			entries.append((lucene_bundle(jar, lucene[1], lucene[2], dest), lucene[2], os.path.basename(dest)))
			continue
		attrs = manifest(jar)
		bsn = attrs.get('Bundle-SymbolicName', '').split(';')[0].strip()
		if SKIP.match(name) or not bsn or bsn.startswith('org.eclipse.wst.') and bsn != 'org.eclipse.wst.common.project.facet.core':
			continue
		version = attrs.get('Bundle-Version', '0.0.0')
		dest = os.path.join(plugins, f'{bsn}_{version}.jar')
		if bsn == 'org.apache.commons.jxpath':
			# its manifest requires javax.servlet, org.jdom and commons-beanutils, which the workbench never uses
			attrs['Import-Package'] = ','.join(
				p + ';resolution:=optional' if re.match(r'(javax\.servlet|org\.jdom|org\.apache\.commons\.beanutils)', p) else p
				for p in split_header(attrs['Import-Package']))
			copy_with_manifest(jar, dest, attrs)
		elif bsn == 'slf4j.api':
			# without a service loader mediator and a provider it would not resolve; it then logs to nothing
			attrs['Require-Capability'] = 'osgi.ee;filter:="(&(osgi.ee=JavaSE)(version=1.8))"'
			copy_with_manifest(jar, dest, attrs)
		else:
			shutil.copy(jar, dest)
		entries.append((bsn, version, os.path.basename(dest)))
	merge_batik(batik, os.path.join(plugins, 'org.apache.batik.css_1.17.0.jar'))
	entries.append(('org.apache.batik.css', '1.17.0', 'org.apache.batik.css_1.17.0.jar'))
	for jar in sorted(glob.glob(os.path.join(bundles, '*.jar'))):
		bsn = os.path.basename(jar)[:-4]
		if bsn == 'com.daltelin.pdt.tests' and not with_tests:
			continue
		# unpacked, as the program reads files of its plug-ins (the help archive, the migration's build.xml)
		with zipfile.ZipFile(jar) as z:
			z.extractall(os.path.join(plugins, f'{bsn}_1.0.0'))
		entries.append((bsn, '1.0.0', f'{bsn}_1.0.0/'))
	lines = []
	for bsn, version, file in entries:
		if bsn == 'org.eclipse.equinox.simpleconfigurator':
			level, started = 1, 'true'
		elif bsn in ('org.eclipse.equinox.common', 'org.apache.felix.scr', 'org.eclipse.equinox.event',
		             'org.apache.aries.spifly.dynamic.bundle'):
			level, started = 2, 'true'
		elif bsn in ('org.eclipse.core.runtime', 'org.apache.logging.log4j.api', 'org.apache.logging.log4j.core'):
			# log4j finds its implementation when both bundles have started
			level, started = 4, 'true'
		else:
			level, started = 4, 'false'
		lines.append(f'{bsn},{version},plugins/{file},{level},{started}')
	config = os.path.join(INSTALL, 'configuration')
	with open(os.path.join(config, 'org.eclipse.equinox.simpleconfigurator', 'bundles.info'), 'w') as f:
		f.write('\n'.join(lines) + '\n')
	osgi = next(e for e in entries if e[0] == 'org.eclipse.osgi')
	simple = next(e for e in entries if e[0] == 'org.eclipse.equinox.simpleconfigurator')
	with open(os.path.join(config, 'config.ini'), 'w') as f:
		f.write(f'osgi.framework=file\\:plugins/{osgi[2]}\n'
		        f'osgi.bundles=reference\\:file\\:{simple[2]}@1\\:start\n'
		        'org.eclipse.equinox.simpleconfigurator.configUrl=file\\:org.eclipse.equinox.simpleconfigurator/bundles.info\n'
		        'osgi.bundles.defaultStartLevel=4\n'
		        'eclipse.application=org.eclipse.ui.ide.workbench\n'
		        'eclipse.product=org.eclipse.platform.ide\n'
		        'eclipse.pluginCustomization=plugin_customization.ini\n')
	# web pages open in SWT's browser: a machine without a desktop has no external one
	with open(os.path.join(INSTALL, 'plugin_customization.ini'), 'w') as f:
		f.write('org.eclipse.ui.browser/browser-choice=0\n')


def install_packages():
	"""On a clean machine (as root), installs what the build and the host need."""
	missing = [p for p in PACKAGES if subprocess.run(['dpkg', '-s', p], capture_output=True).returncode != 0]
	if missing and os.geteuid() == 0 and shutil.which('apt-get'):
		env = dict(os.environ, DEBIAN_FRONTEND='noninteractive')
		subprocess.run(['apt-get', 'update', '-qq'], env=env)
		subprocess.run(['apt-get', 'install', '-y', '-qq', '--no-install-recommends'] + missing, env=env, check=True)


def launch(workspace, application=None, vmargs=()):
	launcher = glob.glob(os.path.join(INSTALL, 'plugins', 'org.eclipse.equinox.launcher_*.jar'))[0]
	cmd = ['java'] + list(vmargs) + ['-jar', launcher, '-data', workspace, '-consoleLog', '-nosplash']
	if application:
		cmd += ['-application', application]
	if not os.environ.get('DISPLAY'):
		cmd = ['xvfb-run', '-a', '-s', '-screen 0 1600x1200x24'] + cmd
	return subprocess.run(cmd, cwd=INSTALL).returncode


def main(args):
	if not args or args[0] not in ('start', 'test'):
		sys.exit(__doc__)
	if args[0] == 'start':
		install_packages()
		subprocess.run(['mvn', '-B', '-q', '-DskipTests', 'package'], cwd=ROOT, check=True)
		layout(with_tests=False)
		workspace = os.path.abspath(args[1]) if len(args) > 1 else os.path.join(TARGET, 'workspace')
		return launch(workspace)
	install_packages()
	layout(with_tests=True)
	workspace = os.path.join(TARGET, 'test-workspace')
	shutil.rmtree(workspace, ignore_errors=True)
	# The core plug-in's activator refuses here (its licence check). For the tests only, the classes of a
	# plug-in whose start failed stay loadable, so that test code can bring it up behind the check; the
	# installation is the runtime's stand-in, which the build makes.
	return launch(workspace, 'com.daltelin.pdt.tests.app', ['-Dosgi.compatibility.errorOnFailedStart=false',
	                                                         '-DInstall.Dir=' + os.path.join(TARGET, 'avm-standin'),
	                                                         '-Dhost.tests=' + ','.join(args[1:])])


if __name__ == '__main__':
	sys.exit(main(sys.argv[1:]))
