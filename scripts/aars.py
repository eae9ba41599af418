#!/usr/bin/env python3
"""Unpacks the libraries' AARs for the Maven build and makes R with Debian's aapt.

Maven copies the AARs to target/aars (main) and target/test-aars (tests only). Each AAR's
classes.jar and libs/*.jar are unzipped into target/classes (or target/test-classes), its res/ is
patched for aapt v1 and handed to aapt together with src/main/res. aapt writes R.java for the app
and every library package into target/generated-sources/r and the resource table into
target/talklife.ap_, which Robolectric reads through com/android/tools/test_config.properties.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
target = os.path.join(base, 'target')
work = os.path.join(target, 'aar-work')
framework = '/usr/share/android-framework-res/framework-res.apk'


def unzip_jar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith('.class') and not name.startswith('META-INF/') \
                    or name.startswith('META-INF/services/'):
                z.extract(name, dest)


def patch_values(path):
    with open(path, encoding='utf-8') as f:
        text = f.read()
    new = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    new = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', new)

    def strip_format(m):
        text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', m.group(0))
        return re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    new = re.sub(r'<declare-styleable.*?</declare-styleable>', strip_format, new, flags=re.S)
    if new != text:
        with open(path, 'w', encoding='utf-8') as f:
            f.write(new)


def unpack(aar_dir, classes_dir):
    res_dirs, packages, ids = [], [], set()
    for aar in sorted(glob.glob(os.path.join(aar_dir, '*.aar'))):
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(work, name)
        if not os.path.isdir(dest):
            with zipfile.ZipFile(aar) as z:
                z.extractall(dest)
            for values in glob.glob(os.path.join(dest, 'res', 'values*', '*.xml')):
                patch_values(values)
        for jar in [os.path.join(dest, 'classes.jar')] + glob.glob(os.path.join(dest, 'libs', '*.jar')):
            if os.path.exists(jar):
                unzip_jar(jar, classes_dir)
        rtxt = os.path.join(dest, 'R.txt')
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            manifest = open(os.path.join(dest, 'AndroidManifest.xml'), encoding='utf-8').read()
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
            for line in open(rtxt, encoding='utf-8'):
                parts = line.split()
                if len(parts) >= 3 and parts[1] == 'id':
                    ids.add(parts[2])
        if os.path.isdir(os.path.join(dest, 'res')):
            res_dirs.append(os.path.join(dest, 'res'))
    return res_dirs, packages, ids


def main():
    os.makedirs(work, exist_ok=True)
    res_dirs, packages, ids = unpack(os.path.join(target, 'aars'), os.path.join(target, 'classes'))
    unpack(os.path.join(target, 'test-aars'), os.path.join(target, 'test-classes'))

    id_dir = os.path.join(work, 'ids', 'values')
    os.makedirs(id_dir, exist_ok=True)
    with open(os.path.join(id_dir, 'ids.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for name in sorted(ids):
            f.write(f'    <item type="id" name="{name}"/>\n')
        f.write('</resources>\n')

    r_dir = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    apk = os.path.join(target, 'talklife.ap_')
    manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', framework,
           '-S', os.path.join(base, 'src', 'main', 'res')]
    if os.path.isdir(os.path.join(base, 'src', 'main', 'assets')):
        cmd += ['-A', os.path.join(base, 'src', 'main', 'assets')]
    for res_dir in res_dirs + [os.path.dirname(id_dir)]:
        cmd += ['-S', res_dir]
    packages = sorted(set(p for p in packages if p != 'com.quabeto.talklife'))
    cmd += ['-J', r_dir, '--extra-packages', ':'.join(packages), '-F', apk]
    subprocess.run(cmd, check=True)

    props = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(props, exist_ok=True)
    with open(os.path.join(props, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write(f'android_merged_manifest={manifest}\nandroid_resource_apk={apk}\n')


if __name__ == '__main__':
    main()
