#!/usr/bin/env python3
"""Android build step for Maven (no Android SDK here).

Unpacks the AARs that the pom copied into target/aars, puts their classes on the class path
(target/classes, target/test-classes), makes their resources readable to Debian's old aapt, runs
aapt to make R (the app's and every library's) and target/resources.ap_, writes Robolectric's
test_config.properties, and copies src/main/java into target/src-main less build/excludes.txt.
Usage: android_prepare.py <project dir> <target dir>
"""
import os, re, shutil, subprocess, sys, zipfile

PKG = 'com.example.unitv'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
base, target = sys.argv[1], sys.argv[2]
aars = os.path.join(target, 'aars')
work = os.path.join(target, 'aar-res')
gen = os.path.join(target, 'generated-sources', 'r')
manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                jar = os.path.join(work, 'tmp.jar')
                with open(jar, 'wb') as f:
                    f.write(z.read(name))
                with zipfile.ZipFile(jar) as j:
                    for entry in j.namelist():
                        if entry.endswith('.class'):
                            j.extract(entry, dest)
                        elif not entry.endswith('/') and not entry.startswith('META-INF/MANIFEST'):
                            j.extract(entry, dest)


def fix_values(text, macros):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
    return replace_macros(text, macros)


def replace_macros(text, macros):
    return re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)


def unpack_res(aar, dest):
    """Returns the library's package if it carries an R.txt with entries."""
    package = None
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        if 'AndroidManifest.xml' in names:
            m = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode())
            package = m.group(1) if m else None
        has_r = 'R.txt' in names and z.read('R.txt').strip()
        macros = {}
        for name in names:
            if name.startswith('res/values') and name.endswith('.xml'):
                for k, v in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', z.read(name).decode()):
                    macros[k] = v
        for name in names:
            if not name.startswith('res/') or name.endswith('/'):
                continue
            folder = name.split('/')[1]
            v = re.search(r'-v(\d+)', folder)
            if v and int(v.group(1)) >= 30:
                continue
            out = os.path.join(dest, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            data = z.read(name)
            if name.endswith('.xml'):
                text = data.decode()
                if folder.startswith('values'):
                    text = fix_values(text, macros)
                else:
                    text = replace_macros(re.sub(r'"@id/', '"@+id/', text), macros)
                    text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
                data = text.encode()
            with open(out, 'wb') as f:
                f.write(data)
    return package if has_r else None


def copy_sources():
    src = os.path.join(base, 'src', 'main', 'java')
    out = os.path.join(target, 'src-main')
    excludes_file = os.path.join(base, 'build', 'excludes.txt')
    excluded = set()
    if os.path.exists(excludes_file):
        for line in open(excludes_file):
            line = line.strip()
            if line and not line.startswith('#'):
                excluded.add(line)
    shutil.rmtree(out, ignore_errors=True)
    for root, _, files in os.walk(src):
        for f in files:
            path = os.path.join(root, f)
            rel = os.path.relpath(path, base)
            if rel in excluded:
                continue
            dest = os.path.join(out, os.path.relpath(path, src))
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            shutil.copy2(path, dest)


def main():
    copy_sources()
    shutil.rmtree(work, ignore_errors=True)
    os.makedirs(work)
    classes = os.path.join(target, 'classes')
    test_classes = os.path.join(target, 'test-classes')
    stamp = os.path.join(target, 'aars', '.unpacked')
    fresh = not os.path.exists(stamp)
    packages, res_dirs = [], []
    for aar in sorted(os.listdir(os.path.join(aars, 'main'))):
        path = os.path.join(aars, 'main', aar)
        if fresh:
            unpack_classes(path, classes)
        dest = os.path.join(work, aar[:-4])
        package = unpack_res(path, dest)
        if os.path.isdir(os.path.join(dest, 'res')):
            res_dirs.append(os.path.join(dest, 'res'))
        if package and package != PKG and package not in packages:
            packages.append(package)
    for aar in sorted(os.listdir(os.path.join(aars, 'test'))):
        if fresh:
            unpack_classes(os.path.join(aars, 'test', aar), test_classes)
    open(stamp, 'w').close()

    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(target, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', FRAMEWORK, '-S', os.path.join(base, 'src', 'main', 'res')]
    for d in res_dirs:
        cmd += ['-S', d]
    cmd += ['--extra-packages', ':'.join(packages), '-J', gen, '-F', apk]
    subprocess.run(cmd, check=True)

    # core's ColorStateListItem lost android:lStar above (framework-res is API 29); core's code still names it
    for root, _, files in os.walk(gen):
        for f in files:
            if f != 'R.java':
                continue
            path = os.path.join(root, f)
            text = open(path).read()
            if 'ColorStateListItem_lStar' in text and 'ColorStateListItem_android_lStar' not in text:
                text = re.sub(r'(public static (final )?int ColorStateListItem_lStar = (\d+);)',
                              r'\1\n        public static \2int ColorStateListItem_android_lStar = \3;', text)
                open(path, 'w').write(text)

    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n'
                % (apk, manifest, PKG))


main()
