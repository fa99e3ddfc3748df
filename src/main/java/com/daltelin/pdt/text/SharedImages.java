/*
 * Keeps bundle-relative icon paths as string constants and builds a fixed set of shared SWT Image
 * objects from them while the class is being initialized. Each Image field calls
 * getImageDescriptor, which looks the path up in a static map and, on a miss, resolves it against
 * the plug-in bundle returned by OEPlugin, caches the descriptor and returns it. If resolving
 * throws, it returns the missing-image descriptor instead. Static fields are initialized in
 * textual order, so the descriptor map must exist before the first Image field runs. Every member
 * is static and the class cannot be instantiated.
 */
package com.daltelin.pdt.text;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * The String paths below are compile-time constants, so Java inlines them where they are used, and
 * reading one does not initialize this class. Reading any Image field or calling
 * getImageDescriptor does initialize it, and that creates every Image field in one pass. The map
 * declaration must stay above the first Image field: otherwise the first getImageDescriptor call
 * would see a null map, and containsKey, which runs outside the try block, would throw during
 * class initialization.
 */
public class SharedImages {

    /**
     * Private constructor to prevent instantiation.
     */
    private SharedImages() {
    };

    /** Cache of image descriptors by bundle entry path */
    private static final Map<String, ImageDescriptor> IMAGE_DESCRIPTOR_MAP = new HashMap<String, ImageDescriptor>();

    /**
     * Both SOURCE_FILE and IMAGE_PROCED_FILE are built from this path. They share one cached
     * descriptor but get two separate Image objects, because each createImage call makes a new
     * image.
     */
    public static final String  PROCEDURE_FILE          = "icons/16/p_file.gif"; //$NON-NLS-1$

    /**
     * IMAGE_INCLUDE_FILE is built from this path. It is a different file from
     * INCLUDE_REFERENCE_FILE, which backs IMAGE_INCLUDE.
     */
    public static final String  INCLUDE_FILE            = "icons/16/i_file.gif"; //$NON-NLS-1$

    /**
     * IMAGE_FORM_FILE is created from this path.
     */
    public static final String  VISUAL_FILE             = "icons/16/w_file.gif"; //$NON-NLS-1$

    /**
     * IMAGE_CLASS_FILE is built from this. It is a different file from CLASS_OBJECT_FILE, whose
     * path backs IMAGE_CLASS.
     */
    public static final String  CLASS_FILE              = "icons/16/cls_file.gif"; //$NON-NLS-1$

    /**
     * No Image field in this class is built from this path, so no descriptor for it is cached
     * until getImageDescriptor is called with it.
     */
    public static final String  CLASS_WIZARD_FILE       = "icons/16/Class.gif"; //$NON-NLS-1$

    public static final String  INTERFACE_WIZARD_FILE   = "icons/16/Interface-lrg.gif"; //$NON-NLS-1$

    public static final String  EVENT_WIZARD_FILE       = "icons/16/event_wiz.gif"; //$NON-NLS-1$

    public static final String  SPEEDSCRIPT_FILE        = "icons/16/speedscript_outline.gif"; //$NON-NLS-1$

    /**
     * A png, unlike most paths under icons/16. The bundle entry is looked up by exact name, so the
     * extension must match the file.
     */
    public static final String  ENUM_FILE               = "icons/16/enum16_menu.png"; //$NON-NLS-1$

    public static final String  ENUM_WIZARD_FILE        = "icons/16/enum_wiz.png"; //$NON-NLS-1$

    public static final String  CONSTRUCTOR_WIZARD      = "icons/16/constructor.gif"; //$NON-NLS-1$

    /**
     * This string equals the literal used for IMAGE_INTERFACE. Since the cache compares keys with
     * equals, both resolve to the same cached descriptor.
     */
    public static final String  INTERFACE_FILE          = "icons/16/interface_obj.gif"; //$NON-NLS-1$

    /**
     * IMAGE_BLANK_FILE is created from this path.
     */
    public static final String  BLANK_FILE              = "icons/16/blank_file.gif"; //$NON-NLS-1$

    /**
     * PUBLIC, PRIVATE and PROTECTED point into icons/16. The *_ACCESS_FILE decorators further down
     * use separate files under icons/8.
     */
    public static final String  PUBLIC                  = "icons/16/public.gif"; //$NON-NLS-1$

    public static final String  PRIVATE                 = "icons/16/private.gif"; //$NON-NLS-1$

    public static final String  PROTECTED               = "icons/16/protected.gif"; //$NON-NLS-1$

    public static final String  PROPERTY_WIZARD         = "icons/16/property_wiz.gif"; //$NON-NLS-1$

    /**
     * Same path string as PACKAGE_FILE, so either constant hits the same cache entry.
     * IMAGE_PACKAGE is built through PACKAGE_FILE.
     */
    public static final String  PACKAGE                 = "icons/16/package_obj.gif"; //$NON-NLS-1$

    /**
     * Same path as PACKAGE_TREE, which backs IMAGE_PACKAGE_TREE.
     */
    public static final String  PACKAGE_CAT             = "icons/16/package-cat.gif"; //$NON-NLS-1$

    public static final String  METHOD_WIZARD_IMG       = "icons/16/method-lrg.gif"; //$NON-NLS-1$

    /**
     * IMAGE_METHOD is built from this path. The abstract variant below backs
     * IMAGE_METHOD_ABSTRACT.
     */
    public static final String  METHOD_FILE             = "icons/16/method_obj.gif"; //$NON-NLS-1$

    public static final String  METHOD_ABSTRACT_FILE    = "icons/16/method_abs_obj.gif"; //$NON-NLS-1$

    /**
     * IMAGE_PROCEDURE is built from this. The tree form, IMAGE_PROCEDURE_TREE, uses PROCEDURE_TREE
     * instead.
     */
    public static final String  INTERNAL_PROCEDURE_FILE = "icons/16/iproc_obj.gif"; //$NON-NLS-1$

    public static final String  PROCEDURE_PROTOTYPE_FILE = "icons/16/iproc_proto_obj.gif"; //$NON-NLS-1$

    /**
     * IMAGE_PARAMETER is built from this gif. It is a different file from PARAMETER, a png under
     * the same folder.
     */
    public static final String  ABL_PARAMETER_FILE      = "icons/16/iparam_obj.gif"; //$NON-NLS-1$

    /**
     * IMAGE_FUNCTION is built from this path, and IMAGE_FUNCTION_PROTOTYPE from the next one.
     */
    public static final String  FUNCTION_FILE           = "icons/16/func_obj.gif"; //$NON-NLS-1$

    public static final String  FUNCTION_PROTOTYPE_FILE = "icons/16/func_proto_obj.gif"; //$NON-NLS-1$

    /**
     * IMAGE_VARIABLE is built from this. IMAGE_VARIABLE_TREE uses VARIABLE_TREE.
     */
    public static final String  VARIABLE_FILE           = "icons/16/var_obj.gif"; //$NON-NLS-1$

    /**
     * IMAGE_TRIGGER is created from this path.
     */
    public static final String  TRIGGER_FILE            = "icons/16/trigger_obj.gif"; //$NON-NLS-1$

    /**
     * IMAGE_TABLE is built from this path. IMAGE_TEMP_TABLE uses the separate literal
     * mem_table.gif, so the two images come from different files.
     */
    public static final String  TEMP_TABLE_FILE         = "icons/16/table.gif"; //$NON-NLS-1$

    /**
     * Equal to the literal passed for IMAGE_FIELD, so this constant and that field share one cache
     * entry.
     */
    public static final String  TEMP_TABLE_FIELD_FILE   = "icons/16/field.gif"; //$NON-NLS-1$

    /**
     * Equal to the literal used for IMAGE_INDEX. The first lookup, made while initializing
     * IMAGE_INDEX, stores the descriptor, and any later getImageDescriptor(TEMP_TABLE_INDEX_FILE)
     * is served from the map.
     */
    public static final String  TEMP_TABLE_INDEX_FILE   = "icons/16/index.gif"; //$NON-NLS-1$

    /**
     * Equal to the literal behind IMAGE_DATA_RELATION, so both share one cached descriptor.
     */
    public static final String  DATASET_RELATION_FILE   = "icons/16/data_relation.gif"; //$NON-NLS-1$

    /**
     * Equal to the literal behind IMAGE_BUFFER. IMAGE_BUFFER_TREE uses BUFFER_TREE instead.
     */
    public static final String  TABLE_BUFFER_FILE       = "icons/16/buffer.gif"; //$NON-NLS-1$

    /**
     * IMAGE_DATASET is built from this. IMAGE_DATA_SET is built from a different file,
     * mem_dataset.gif.
     */
    public static final String  DATASET_FILE            = "icons/16/dataset_obj.gif"; //$NON-NLS-1$

    /**
     * IMAGE_WIDGET_HANDLE is built from this path.
     */
    public static final String  WIDGET_FILE             = "icons/16/widget_handle.gif"; //$NON-NLS-1$

    /**
     * SYSTEM_HANDLE holds the same string, so both constants map to one cached descriptor.
     * IMAGE_PERSISTENT_HANDLE is built from this one.
     */
    public static final String  PERSISTENT_HANDLE_FILE  = "icons/16/persistent_handle.gif"; //$NON-NLS-1$

    /**
     * Equal to the literal behind IMAGE_CLASS. CLASS_ABSTRACT_OBJECT below likewise matches the
     * literal behind IMAGE_CLASS_ABSTRACT.
     */
    public static final String  CLASS_OBJECT_FILE       = "icons/16/class_obj.gif"; //$NON-NLS-1$

    public static final String  CLASS_ABSTRACT_OBJECT   = "icons/16/class_abs_obj.gif"; //$NON-NLS-1$

    /**
     * IMAGE_INCLUDE is built from this. The include node in trees uses INCLUDE_TREE instead.
     */
    public static final String  INCLUDE_REFERENCE_FILE  = "icons/16/include.gif"; //$NON-NLS-1$

    /**
     * IMAGE_PROPERTY is built from this path, and IMAGE_PROPERTY_ABSTRACT from the next.
     */
    public static final String  PROPERTY_FILE           = "icons/16/property_obj.gif"; //$NON-NLS-1$

    public static final String  PROPERTY_ABSTRACT_FILE  = "icons/16/property_abs_obj.gif"; //$NON-NLS-1$

    /**
     * Same string as PACKAGE above, so both share a cache entry. IMAGE_PACKAGE is created through
     * this constant.
     */
    public static final String  PACKAGE_FILE            = "icons/16/package_obj.gif"; //$NON-NLS-1$

    /**
     * IMAGE_EVENT is built from this, and IMAGE_EVENT_ABSTRACT from the next path.
     */
    public static final String  EVENT_FILE              = "icons/16/event_obj.gif"; //$NON-NLS-1$

    public static final String  EVENT_ABSTRACT_FILE     = "icons/16/event_abs_obj.gif"; //$NON-NLS-1$

    public static final String  ESB_FILE                = "icons/16/esb.gif"; //$NON-NLS-1$

    public static final String  ESB_BUS_FILE            = "icons/16/esbbus.gif"; //$NON-NLS-1$

    /**
     * Equal to the literal passed for IMAGE_PREPROCESSOR, so both use one descriptor.
     */
    public static final String  PREPROCESSOR_FILE       = "icons/16/preprocessor.gif"; //$NON-NLS-1$

    /**
     * Equal to the literal behind IMAGE_ANNOTATION.
     */
    public static final String  ANNOTATION_FILE         = "icons/16/annotation.gif";

    // Decorator Icons
    public static final String  PROBLEM_DECORATOR       = "icons/8/decorator_error.gif"; //$NON-NLS-1$

    /**
     * The decorator paths live under icons/8, apart from the icons/16 object images. Of this
     * group, only PROBLEM_DECORATOR and NEW_DECORATOR have prebuilt Image fields: IMAGE_ERROR and
     * IMAGE_NEW.
     */
    public static final String  WARNING_DECORATOR       = "icons/8/decorator_warning.gif"; //$NON-NLS-1$

    public static final String  INFO_DECORATOR          = "icons/8/decorator_info.gif"; //$NON-NLS-1$

    public static final String  NEW_DECORATOR           = "icons/8/decorator_new.gif"; //$NON-NLS-1$

    /**
     * Access-level decorators under icons/8. PACKAGE_PRIVATE and PACKAGE_PROTECTED below are png
     * files, the rest gifs.
     */
    public static final String  DEFAULT_ACCESS_FILE     = "icons/8/decorator_default.gif"; //$NON-NLS-1$

    public static final String  PUBLIC_ACCESS_FILE      = "icons/8/decorator_public.gif"; //$NON-NLS-1$

    public static final String  PROTECTED_ACCESS_FILE   = "icons/8/decorator_protected.gif"; //$NON-NLS-1$

    public static final String  PRIVATE_ACCESS_FILE     = "icons/8/decorator_private.gif"; //$NON-NLS-1$

    /**
     * The png extension here must match the bundle entry exactly, since lookup is by exact path.
     */
    public static final String  PACKAGE_PRIVATE         = "icons/8/decorator_package_private.png"; //$NON-NLS-1$

    public static final String  PACKAGE_PROTECTED       = "icons/8/decorator_package_protected.png"; //$NON-NLS-1$

    /**
     * Variable-scope decorators. No Image field here is built from them, so their descriptors are
     * cached only once getImageDescriptor is called with these paths.
     */
    public static final String  SHARED_VARIABLE_FILE    = "icons/8/decorator_shared.gif"; //$NON-NLS-1$

    public static final String  GLOBAL_VARIABLE_FILE    = "icons/8/decorator_global.gif"; //$NON-NLS-1$

    public static final String  NEW_SHARED_VARIABLE_FILE = "icons/8/decorator_new_shared.gif"; //$NON-NLS-1$

    public static final String  CONSTRUCTOR_FILE        = "icons/8/decorator_constructor.gif"; //$NON-NLS-1$

    /**
     * The constant name is used exactly as spelled. The file it points to is
     * decorator_destructor.gif.
     */
    public static final String  DESTUCTOR_FILE          = "icons/8/decorator_destructor.gif"; //$NON-NLS-1$

    public static final String  INCLUDED_DECORATOR      = "icons/8/decorator_include.gif"; //$NON-NLS-1$

    public static final String  FINAL_FILE              = "icons/8/decorator_final.gif"; //$NON-NLS-1$

    public static final String  STATIC_DECORATOR_FILE   = "icons/8/decorator_static.gif"; //$NON-NLS-1$

    public static final String  EXTERNAL_DECORATOR      = "icons/8/decorator_external.gif"; //$NON-NLS-1$

    public static final String  FORWARD_DECORATOR       = "icons/8/decorator_forward.gif"; //$NON-NLS-1$

    public static final String  IN_SUPER_DECORATOR      = "icons/8/decorator_insuper.gif"; //$NON-NLS-1$
    
    public static final String  IN_HANDLE_DECORATOR      = "icons/8/decorator_inhandle.gif"; //$NON-NLS-1$
    
    public static final String  REMAPPED_DECORATOR      = "icons/8/decorator_remapped.gif"; //$NON-NLS-1$
    
    public static final String  DBREQUIRED_DECORATOR      = "icons/8/decorator_dbrequired.gif"; //$NON-NLS-1$

    /**
     * Unlike the other decorators in this group, this file name puts the word decorator last. The
     * path must match the bundle entry character for character.
     */
    public static final String  FREEFORM_DECORATOR      = "icons/8/freeform_decorator.gif"; //$NON-NLS-1$

    // Others
    public static final String  VIEWER_FILTER           = "icons/16/filter_ps.gif"; //$NON-NLS-1$

    /**
     * IMAGE_SOURCE_FOLDER is built from this, and IMAGE_BUILD_FOLDER from BUILD_FOLDER.
     */
    public static final String  SOURCE_FOLDER           = "icons/16/sourcedirectory.gif"; //$NON-NLS-1$

    /**
     * IMAGE_BUILD_TAB is created from this path.
     */
    public static final String  BUILD_TAB               = "icons/16/buildtab.gif"; //$NON-NLS-1$

    public static final String  BUILD_FOLDER            = "icons/16/builddirectory.gif"; //$NON-NLS-1$

    /**
     * IMAGE_PROPATH_ENVIRONMENT is built from this, and IMAGE_PROPATH from the next path.
     */
    public static final String  PROPATH_ENVIRONMENT     = "icons/16/sourceenvironment.gif"; //$NON-NLS-1$

    public static final String  PROPATH                 = "icons/16/propath.gif"; //$NON-NLS-1$
    
    /**
     * IMAGE_PROF_FILE is created from this path.
     */
    public static final String  PROFILER_ICON           = "icons/16/prof_file.gif"; //$NON-NLS-1$

    /**
     * IMAGE_EXPORT_CONNECTION and IMAGE_IMPORT_CONNECTION are built from this path and the next.
     * Both are png files.
     */
    public static final String  EXPORT_CONNECTION       = "icons/16/exportCon_wiz.png"; //$NON-NLS-1$

    public static final String  IMPORT_CONNECTION       = "icons/16/importCon_wiz.png"; //$NON-NLS-1$

    /**
     * The data-definition and shared-AVM wizard paths have no prebuilt Image here. They reach an
     * image only through getImageDescriptor.
     */
    public static final String  EXPORT_DATADEFINITION   = "icons/16/datadefinition_export_wizard.gif"; //$NON-NLS-1$

    public static final String  IMPORT_DATADEFINITION   = "icons/16/datadefinition_import_wizard.gif"; //$NON-NLS-1$

    public static final String  EXPORT_SHARED_AVM       = "icons/16/export_sharedavm_wiz.png"; //$NON-NLS-1$

    public static final String  IMPORT_SHARED_AVM       = "icons/16/import_sharedavm_wiz.png"; //$NON-NLS-1$

    /**
     * IMAGE_ASSEMBLIES is built from this, and IMAGE_ASSEMBLY from the next path.
     */
    public static final String  ASSEMBLIES_IMAGE        = "icons/16/assemblies.gif"; //$NON-NLS-1$

    public static final String  ASSEMBLY_IMAGE          = "icons/16/assembly.gif"; //$NON-NLS-1$

    /**
     * The *_TREE paths that follow back the IMAGE_*_TREE fields, for example IMAGE_INCLUDE_TREE
     * from this one. They are separate files from the plain object icons.
     */
    public static final String  INCLUDE_TREE            = "icons/16/include_tree.gif"; //$NON-NLS-1$

    public static final String  EVENT_TREE              = "icons/16/event_tree.gif"; //$NON-NLS-1$

    public static final String  TRIGGER_TREE = "icons/16/trigger_tree.gif"; //$NON-NLS-1$

    public static final String  METHOD_TREE = "icons/16/method_tree.gif"; //$NON-NLS-1$

    public static final String  FUNCTION_TREE = "icons/16/func_tree.gif"; //$NON-NLS-1$

    /**
     * The only png among the tree icons. It backs IMAGE_FUNCTION_PROTO_TREE.
     */
    public static final String  FUNCTION_PROTO_TREE = "icons/16/func_proto_tree.png"; //$NON-NLS-1$

    /**
     * Same string as PACKAGE_CAT, so both constants resolve to one cached descriptor.
     */
    public static final String  PACKAGE_TREE = "icons/16/package-cat.gif"; //$NON-NLS-1$

    public static final String  PROCEDURE_TREE = "icons/16/iproc_tree.gif"; //$NON-NLS-1$

    public static final String  PROPERTY_TREE = "icons/16/property_tree.gif"; //$NON-NLS-1$

    public static final String  PARAMETER_TREE = "icons/16/parameter_tree.gif"; //$NON-NLS-1$

    /**
     * IMAGE_VARIABLE_TREE is created from this path.
     */
    public static final String  VARIABLE_TREE = "icons/16/var_tree.gif"; //$NON-NLS-1$

    /**
     * IMAGE_TABLE_TREE is built from this, next to IMAGE_DATASET_TREE and IMAGE_BUFFER_TREE from
     * the two paths below.
     */
    public static final String  TABLE_TREE = "icons/16/table_tree.gif"; //$NON-NLS-1$

    public static final String  DATASET_TREE = "icons/16/dataset_tree.gif"; //$NON-NLS-1$

    public static final String  BUFFER_TREE = "icons/16/buffer_tree.gif"; //$NON-NLS-1$

    /**
     * IMAGE_WIDGET_HANDLE_TREE is built from this. IMAGE_WIDGET_HANDLE uses WIDGET_FILE.
     */
    public static final String  WIDGET_TREE = "icons/16/widget_handle_tree.gif"; //$NON-NLS-1$

    /**
     * IMAGE_CODE_SECTION_TREE is created from this path.
     */
    public static final String  CODE_SECTION_TREE = "icons/16/code_section_tree.gif"; //$NON-NLS-1$
    
    /**
     * IMAGE_PERSISTENT_HANDLE_TREE is created from this path.
     */
    public static final String  PERSISTENT_HANDLE_TREE = "icons/16/persistent_handle_tree.gif"; //$NON-NLS-1$

    /**
     * This sits directly under icons rather than icons/16. IMAGE_TEMPLATE, built from it, is the
     * first Image field, so during class initialization its lookup is the first to fill the map.
     */
    public static final String  TEMPLATE = "icons/template.gif";
    
    /**
     * The annotation wizard and dialog icons have no prebuilt Image field here.
     */
    public static final String  ANNOTATION_WIZ = "icons/16/newannotation_wiz.png";
    
    public static final String  ESB_ANNOTATION_DLG = "icons/16/esb_annotation_icon.gif";
    
    public static final String  BPM_ANNOTATION_DLG = "icons/16/BPM_annotation_icon.gif";
    
    public static final String  REST_ANNOTATION_DLG = "icons/16/REST_annotation_icon.gif";

    public static final String  OPENEDGE_LOGO           = "icons/oelogo16.gif"; //$NON-NLS-1$
    
    /**
     * IMAGE_DB_CONNECT is built from this, and IMAGE_OE_EXPLORER_CONNECT from the next path.
     */
    public static final String  DATABASE_CONNECT           = "icons/16/Database-connct.gif"; //$NON-NLS-1$
    
    public static final String  OEEXPLORER_CONNECT           = "icons/16/OEExplorer-connct.gif"; //$NON-NLS-1$
    
    public static final String  DEBUG_EXEC           = "icons/16/debug_exc.gif"; //$NON-NLS-1$
    
    public static final String  INTERNATIONALIZATION    = "icons/16/i18n.gif"; //$NON-NLS-1$
    
    /**
     * IMAGE_ALPHABETICAL_SORT and IMAGE_ALPHABETICAL_SORT_REVERSE are built from this path and the
     * next.
     */
    public static final String  ALPHABETICAL_SORT    = "icons/16/alphab_sort.gif"; //$NON-NLS-1$
    
    public static final String  ALPHABETICAL_SORT_REVERSE    = "icons/16/alphab_sort_reverse.gif"; //$NON-NLS-1$
    
    public static final String  REMEMBER_FILTER    = "icons/16/rememberlastfilter.gif"; //$NON-NLS-1$
    
    /**
     * IMAGE_ARGUMENT is built from this png. PARAMETER below has no prebuilt Image field.
     */
    public static final String  ARGUMENT    = "icons/16/argument_obj.png"; //$NON-NLS-1$
    
    public static final String  PARAMETER    = "icons/16/parameter_obj.png"; //$NON-NLS-1$
    
    /**
     * IMAGE_DATA_SOURCE, IMAGE_QUERY, IMAGE_STREAM and IMAGE_DATA_TYPE are built from this path
     * and the three that follow.
     */
    public static final String  DATA_SOURCE    = "icons/16/datasource.gif"; //$NON-NLS-1$
    
    public static final String  QUERY    = "icons/16/query.gif"; //$NON-NLS-1$
    
    public static final String  STREAM    = "icons/16/stream.gif"; //$NON-NLS-1$
    
    public static final String  DATA_TYPE    = "icons/16/datatype.gif"; //$NON-NLS-1$
    
    /**
     * Parameter-mode and return decorators, kept under icons/8 like the other decorators.
     */
    public static final String  INOUT_DECORATOR    = "icons/8/inputoutputdecorator.gif"; //$NON-NLS-1$
    
    public static final String  IN_DECORATOR    = "icons/8/inputdecorator.gif"; //$NON-NLS-1$
    
    public static final String  OUT_DECORATOR    = "icons/8/outputdecorator.gif"; //$NON-NLS-1$
    
    public static final String  RETURN_DECORATOR    = "icons/8/returndecorator.gif"; //$NON-NLS-1$
    
    public static final String  SYSTEM_DECORATOR    = "icons/8/systemdecorator.gif"; //$NON-NLS-1$
    
    /**
     * The launch icons have no prebuilt Image here. Their descriptors are cached on the first
     * getImageDescriptor call for each path.
     */
    public static final String  LAUNCH_ABL    = "icons/16/launch_abl.gif"; //$NON-NLS-1$
    
    public static final String  LAUNCH_CULTURE    = "icons/16/launch_culture.gif"; //$NON-NLS-1$
    
    public static final String  LAUNCH_LOGGING    = "icons/16/launch_logging.gif"; //$NON-NLS-1$
    
    public static final String  LAUNCH_PERFORMANCE    = "icons/16/launch_perform.gif"; //$NON-NLS-1$
    
    public static final String  LAUNCH_STARTUP    = "icons/16/launch_startup.gif"; //$NON-NLS-1$
    
    /**
     * This path sits under icons directly, and COLLAPSE_ALL under icons/eclipse. getEntry resolves
     * each one relative to the bundle root, whatever the folder.
     */
    public static final String  LINK_WITH_EDITOR    = "icons/synced.gif"; //$NON-NLS-1$
    
    public static final String  COLLAPSE_ALL    = "icons/eclipse/collapseall.gif"; //$NON-NLS-1$
    
    /**
     * Same string as PERSISTENT_HANDLE_FILE, so both share one cached descriptor.
     */
    public static final String  SYSTEM_HANDLE    = "icons/16/persistent_handle.gif"; //$NON-NLS-1$
    
    /**
     * The four external-file paths are equal to the literals behind IMAGE_EXTERNAL_CLASS_FILE,
     * IMAGE_EXTERNAL_PROCEDURE_FILE, IMAGE_EXTERNAL_INCLUDE_FILE and IMAGE_EXTERNAL_VISUAL_FILE.
     * Each constant therefore hits the entry those fields already cached.
     */
    public static final String  EXTERNAL_CLASS_FILE    = "icons/16/ext_cls_file.gif"; //$NON-NLS-1$

    public static final String  EXTERNAL_PROCEDURE_FILE    = "icons/16/ext_p_file.gif"; //$NON-NLS-1$

    public static final String  EXTERNAL_INCLUDE_FILE    = "icons/16/ext_i_file.gif"; //$NON-NLS-1$

    public static final String  EXTERNAL_VISUAL_FILE   = "icons/16/ext_w_file.gif"; //$NON-NLS-1$
    
    /**
     * Equal to the literal behind IMAGE_AB_DEFINITION_NODE. AB_MAIN_BLOCK_FILE matches the literal
     * behind IMAGE_AB_MAIN_NODE.
     */
    public static final String  AB_DEFINITION_BLOCK_FILE = "icons/16/ab_def_block.gif";
    
    public static final String  AB_MAIN_BLOCK_FILE = "icons/16/ab_main_block.gif";
    
    public static final String  TOGGLE_SECTION_VIEW = "icons/16/toggle_section_view.gif"; //$NON-NLS-1$
    
    /**
     * IMAGE_SUB_TYPEHIERARCHY is built from this, and IMAGE_SUPER_TYPEHIERARCHY from the next
     * path. Both sit directly under icons.
     */
    public static final String  OE_SUB_TYPEHIERARCHY = "icons/sub_co.gif"; //$NON-NLS-1$
    
    public static final String  OE_SUPER_TYPEHIERARCHY= "icons/super_co.gif"; //$NON-NLS-1$
    
    /**
     * IMAGE_SHOW_HISTORY is created from this path.
     */
    public static final String  SHOW_HISTORY = "icons/16/history_list.gif"; //$NON-NLS-1$

    /**
     * IMAGE_INTERFACE_ABL is built from this. It is a different file from INTERFACE_FILE, whose
     * path matches the literal behind IMAGE_INTERFACE.
     */
    public static final String INTERFACE_ABL = "icons/16/interface-sm.gif";
    
    /**
     * IMAGE_ENUM_OBJ is built from this path, and IMAGE_ENUM_FIELD from ENUM_MEMBER on the next
     * line.
     */
    public static final String  ENUM_TREE = "icons/16/enum_tree.gif"; //$NON-NLS-1$    
    public static final String  ENUM_MEMBER = "icons/16/enum_obj.gif"; //$NON-NLS-1$
    
    public static final String  DBNAV = "icons/16/db_nav.gif";
    
    public static final String  PRGS_OE = "icons/16/prgs_oe.png";
    
    /**
     * Export and import settings icons under icons, both png. No Image field is built from them.
     */
    public static final String  EXPORT_SETTINGS = "icons/export_ws.png";
    
    public static final String  IMPORT_SETTINGS = "icons/import_ws.png";

    /** Image cached template object */
    public static final Image IMAGE_TEMPLATE           = getImageDescriptor(TEMPLATE).createImage();
    /** Image cached include reference object */
    public static final Image IMAGE_INCLUDE            = getImageDescriptor(INCLUDE_REFERENCE_FILE).createImage();
    /** Image cached code block object */
    public static final Image IMAGE_BLOCK              = getImageDescriptor("icons/16/p_block.gif").createImage(); //$NON-NLS-1$
    /** Image cached include object with code block */
    public static final Image IMAGE_INCL               = getImageDescriptor("icons/16/p_include.gif").createImage(); //$NON-NLS-1$
    /** Image cached function object */
    public static final Image IMAGE_FUNCTION           = getImageDescriptor(FUNCTION_FILE).createImage();
    /** Public Image cached function prototype object */
    public static final Image IMAGE_FUNCTION_PROTOTYPE = getImageDescriptor(FUNCTION_PROTOTYPE_FILE).createImage();
    /** Image cached procedure */
    public static final Image IMAGE_PROCEDURE          = getImageDescriptor(INTERNAL_PROCEDURE_FILE).createImage();
    /** Image cached parameter */
    public static final Image IMAGE_PARAMETER          = getImageDescriptor(ABL_PARAMETER_FILE).createImage();
    /** Image cached trigger object */
    public static final Image IMAGE_TRIGGER            = getImageDescriptor(TRIGGER_FILE).createImage();

    /** Image cached schema object */
    public static final Image IMAGE_SCHEMA = getImageDescriptor("icons/16/schema.gif").createImage(); //$NON-NLS-1$

    /** Image cached include file */
    public static final Image IMAGE_INCLUDE_FILE       = getImageDescriptor(INCLUDE_FILE).createImage();

    /** Image cached source file gif */
    public static final Image SOURCE_FILE              = getImageDescriptor(PROCEDURE_FILE).createImage();

    /** Image cached class file  */
    public static final Image IMAGE_CLASS_FILE        = getImageDescriptor(CLASS_FILE).createImage();

    /** Image cached visual form file */
    public static final Image IMAGE_FORM_FILE          = getImageDescriptor(VISUAL_FILE).createImage();

    /** Image cached run file */
    public static final Image RUN_FILE                 = getImageDescriptor("icons/16/run_exc.gif").createImage(); //$NON-NLS-1$

    /** Image cached run web */
    public static final Image RUN_WEB                  = getImageDescriptor("icons/16/run_web.gif").createImage(); //$NON-NLS-1$

    /** Image cached run gui */
    public static final Image RUN_GUI                  = getImageDescriptor("icons/16/run_gui.gif").createImage(); //$NON-NLS-1$

    /** Image cached run tty file */
    public static final Image RUN_TTY                  = getImageDescriptor("icons/16/run_tty.gif").createImage(); //$NON-NLS-1$

    /** Image cached run configuration */
    public static final Image RUN_CONFIGURATION        = getImageDescriptor("icons/16/run_cfg.gif").createImage(); //$NON-NLS-1$

    /** Image variable */
    public static final Image IMAGE_VARIABLE           = getImageDescriptor(VARIABLE_FILE).createImage();
    
    /** Image property */
    public static final Image IMAGE_PROPERTY           = getImageDescriptor(PROPERTY_FILE).createImage();
    /** Image abstract property */
    public static final Image IMAGE_PROPERTY_ABSTRACT  = getImageDescriptor(PROPERTY_ABSTRACT_FILE).createImage();

    /** Image cached column index */
    public static final Image IMAGE_COLUMN_INDEX       = getImageDescriptor("icons/16/tree_column_index.gif").createImage(); //$NON-NLS-1$

    /** Image cached column */
    public static final Image IMAGE_COLUMN             = getImageDescriptor("icons/16/tree_column.gif").createImage(); //$NON-NLS-1$

    /** Image cached conditional */
    public static final Image IMAGE_CONDITIONAL        = getImageDescriptor("icons/16/conditional.gif").createImage(); //$NON-NLS-1$

    /** Image cached index */
    public static final Image IMAGE_INDEX              = getImageDescriptor("icons/16/index.gif").createImage(); //$NON-NLS-1$

    /** Image cached tree node for general statements */
    public static final Image IMAGE_STD_NODE           = getImageDescriptor("icons/16/std_statement.gif").createImage(); //$NON-NLS-1$

    /** Image cached abl runner */
    public static final Image IMAGE_RUNNER             = getImageDescriptor("icons/16/runner.gif").createImage(); //$NON-NLS-1$

    /** Image cached compile errors */
    public static final Image IMAGE_ERROR_MSG          = getImageDescriptor("icons/16/errors.gif").createImage(); //$NON-NLS-1$

    /** Image cached error decorator */
    public static final Image IMAGE_ERROR              = getImageDescriptor(PROBLEM_DECORATOR).createImage();

    /** Image cached new decorator */
    public static final Image IMAGE_NEW                = getImageDescriptor(NEW_DECORATOR).createImage();

    /** Image cached database */
    public static final Image IMAGE_DB = getImageDescriptor("icons/16/database.gif").createImage(); //$NON-NLS-1$
    
    /** Image cached database-connect*/
    public static final Image IMAGE_DB_CONNECT = getImageDescriptor(DATABASE_CONNECT).createImage();
    
    /** Image cached OEExplorer-connect*/
    public static final Image IMAGE_OE_EXPLORER_CONNECT = getImageDescriptor(OEEXPLORER_CONNECT).createImage();

    /** Image cached table */
    public static final Image IMAGE_TABLE              = getImageDescriptor(TEMP_TABLE_FILE).createImage();

    /** Image cached database table */
    public static final Image IMAGE_DB_TABLE           = getImageDescriptor("icons/16/dbtable.gif").createImage(); //$NON-NLS-1$

    /** Image cached database field */
    public static final Image IMAGE_DB_FIELD           = getImageDescriptor("icons/16/dbfield.gif").createImage(); //$NON-NLS-1$

    /** Image cached buffer */
    public static final Image IMAGE_BUFFER    		   = getImageDescriptor("icons/16/buffer.gif").createImage(); //$NON-NLS-1$

    /** Image cached class */
    public static final Image IMAGE_CLASS              = getImageDescriptor("icons/16/class_obj.gif").createImage(); //$NON-NLS-1$
    
    /** Image cached abstract class */
    public static final Image IMAGE_CLASS_ABSTRACT     = getImageDescriptor("icons/16/class_abs_obj.gif").createImage(); //$NON-NLS-1$

    /** Image cached interface */
    public static final Image IMAGE_INTERFACE          = getImageDescriptor("icons/16/interface_obj.gif").createImage(); //$NON-NLS-1$

    /** Image cached method */
    public static final Image IMAGE_METHOD             = getImageDescriptor(METHOD_FILE).createImage();
    
    /** Image cached abstract method */
    public static final Image IMAGE_METHOD_ABSTRACT    = getImageDescriptor(METHOD_ABSTRACT_FILE).createImage();

    /** Image cached field */
    public static final Image IMAGE_FIELD              = getImageDescriptor("icons/16/field.gif").createImage(); //$NON-NLS-1$

    /** Image cached dataset-relation */
    public static final Image IMAGE_DATA_RELATION      = getImageDescriptor("icons/16/data_relation.gif").createImage(); //$NON-NLS-1$

    /** Image cached include node object */
    public static final Image IMAGE_INCLUDE_TREE       = getImageDescriptor(INCLUDE_TREE).createImage();
    /** Image variable */
    public static final Image IMAGE_VARIABLE_TREE      = getImageDescriptor(VARIABLE_TREE).createImage();
    /** Image property */
    public static final Image IMAGE_PROPERTY_TREE      = getImageDescriptor(PROPERTY_TREE).createImage();
    /** Image parameter */
    public static final Image IMAGE_PARAMETER_TREE     = getImageDescriptor(PARAMETER_TREE).createImage();
	/** Image package */
	public static final Image IMAGE_PACKAGE_TREE       = getImageDescriptor(PACKAGE_TREE).createImage();
    /** Image cached procedure object */
    public static final Image IMAGE_PROCEDURE_TREE     = getImageDescriptor(PROCEDURE_TREE).createImage();
    /** Image cached function object */
    public static final Image IMAGE_FUNCTION_TREE      = getImageDescriptor(FUNCTION_TREE).createImage();
    /** Image cached function prototype object */
    public static final Image IMAGE_FUNCTION_PROTO_TREE= getImageDescriptor(FUNCTION_PROTO_TREE).createImage();
    /** Image cached method */
    public static final Image IMAGE_METHOD_TREE        = getImageDescriptor(METHOD_TREE).createImage();
    /** Image cached trigger object */
    public static final Image IMAGE_TRIGGER_TREE       = getImageDescriptor(TRIGGER_TREE).createImage();
    /** Image cached event tree object */
    public static final Image IMAGE_EVENT_TREE         = getImageDescriptor(EVENT_TREE).createImage();
    /** Image event */
    public static final Image IMAGE_EVENT              = getImageDescriptor(EVENT_FILE).createImage();
    /** Image abstract event */
    public static final Image IMAGE_EVENT_ABSTRACT     = getImageDescriptor(EVENT_ABSTRACT_FILE).createImage();
    /** Image cached dataset */
    public static final Image IMAGE_DATASET            = getImageDescriptor(DATASET_FILE).createImage();
    /** Image dataset */
    public static final Image IMAGE_DATASET_TREE       = getImageDescriptor(DATASET_TREE).createImage();
    /** Image widget handle */
    public static final Image IMAGE_WIDGET_HANDLE      = getImageDescriptor(WIDGET_FILE).createImage();
    /** Image persistent handle */
    public static final Image IMAGE_PERSISTENT_HANDLE  = getImageDescriptor(PERSISTENT_HANDLE_FILE).createImage();
    /** Image cached table object */
    public static final Image IMAGE_TABLE_TREE         = getImageDescriptor(TABLE_TREE).createImage();
    /** Image cached buffer object */
    public static final Image IMAGE_BUFFER_TREE        = getImageDescriptor(BUFFER_TREE).createImage();
    /** Image cached widget handle object */
    public static final Image IMAGE_WIDGET_HANDLE_TREE = getImageDescriptor(WIDGET_TREE).createImage();
    /** Image cached code section object */
    public static final Image IMAGE_CODE_SECTION_TREE  = getImageDescriptor(CODE_SECTION_TREE).createImage();
    /** Image cached persistent handle object */
    public static final Image IMAGE_PERSISTENT_HANDLE_TREE = getImageDescriptor(PERSISTENT_HANDLE_TREE).createImage();

    /** Image viewer filter */
    public static final Image IMAGE_VIEWER_FILTER      = getImageDescriptor(VIEWER_FILTER).createImage();
    /** Image cached build folder */
    public static final Image IMAGE_BUILD_FOLDER       = getImageDescriptor(BUILD_FOLDER).createImage();
    /** Image cached source folder */
    public static final Image IMAGE_SOURCE_FOLDER      = getImageDescriptor(SOURCE_FOLDER).createImage();
    /** Image cached build tab */
    public static final Image IMAGE_BUILD_TAB          = getImageDescriptor(BUILD_TAB).createImage();
    /** Image cached Propath Gif */
    public static final Image IMAGE_PROPATH            = getImageDescriptor(PROPATH).createImage();
    /** Image cached propath environment */
    public static final Image IMAGE_PROPATH_ENVIRONMENT= getImageDescriptor(PROPATH_ENVIRONMENT).createImage();
    /** Image export connection */
    public static final Image IMAGE_EXPORT_CONNECTION  = getImageDescriptor(EXPORT_CONNECTION).createImage();
    /** Image import connection */
    public static final Image IMAGE_IMPORT_CONNECTION  = getImageDescriptor(IMPORT_CONNECTION).createImage();
    /** Image cached .NET assemblies container */
    public static final Image IMAGE_ASSEMBLIES         = getImageDescriptor(ASSEMBLIES_IMAGE).createImage();
    /** Image cached .NET assembly */
    public static final Image IMAGE_ASSEMBLY           = getImageDescriptor(ASSEMBLY_IMAGE).createImage();
    /** Image cached package object */
    public static final Image IMAGE_PACKAGE = getImageDescriptor(PACKAGE_FILE).createImage();
    /** Image cached OpenEdge projects image */
    public static final Image IMAGE_OE_PROJECT  		= getImageDescriptor("icons/16/oe_projects.gif").createImage(); //$NON-NLS-1$
    /** Image blank */
    public static final Image IMAGE_BLANK_FILE         = getImageDescriptor(BLANK_FILE).createImage();
    /** Image cached source file gif */
    public static final Image IMAGE_PROCED_FILE         = getImageDescriptor(PROCEDURE_FILE).createImage();
    
    /** Image cached preprocessor  */
    public static final Image IMAGE_PREPROCESSOR         = getImageDescriptor("icons/16/preprocessor.gif").createImage();
    /** Image cached annotation  */
    public static final Image IMAGE_ANNOTATION         = getImageDescriptor("icons/16/annotation.gif").createImage();

    /** Image alphabetical sort */
    public static final Image IMAGE_ALPHABETICAL_SORT = getImageDescriptor(ALPHABETICAL_SORT)
            .createImage();

    /** Image alphabetical sort reverse */
    public static final Image IMAGE_ALPHABETICAL_SORT_REVERSE = getImageDescriptor(ALPHABETICAL_SORT_REVERSE)
            .createImage();
    
    /** Image cached argument  */
    public static final Image IMAGE_ARGUMENT = getImageDescriptor(ARGUMENT).createImage();
    
    /** Image cached data source  */
    public static final Image IMAGE_DATA_SOURCE = getImageDescriptor(DATA_SOURCE).createImage();
    
    /** Image cached query  */
    public static final Image IMAGE_QUERY = getImageDescriptor(QUERY).createImage();
    
    /** Image cached stream  */
    public static final Image IMAGE_STREAM = getImageDescriptor(STREAM).createImage();
    
    /** Image cached data type  */
    public static final Image IMAGE_DATA_TYPE = getImageDescriptor(DATA_TYPE).createImage();
    
    /** Image cached frame  */
    public static final Image IMAGE_FRAME = getImageDescriptor("icons/16/formwizard_small.gif").createImage();
    
    /** Image cached widget pool  */
    public static final Image IMAGE_WIDGETPOOL = getImageDescriptor("icons/16/mdiformwizard_small.gif").createImage();
    
    /** Image cached speedscript  */
    public static final Image IMAGE_SPEEDSCRIPT_NODE  = getImageDescriptor(SPEEDSCRIPT_FILE).createImage();
    
    /** Image cached external class  */
    public static final Image IMAGE_EXTERNAL_CLASS_FILE  = getImageDescriptor("icons/16/ext_cls_file.gif").createImage();

    /** Image cached external procedure  */
    public static final Image IMAGE_EXTERNAL_PROCEDURE_FILE  = getImageDescriptor("icons/16/ext_p_file.gif").createImage();

    /** Image cached external include  */
    public static final Image IMAGE_EXTERNAL_INCLUDE_FILE  = getImageDescriptor("icons/16/ext_i_file.gif").createImage();

    /** Image cached external form  */
    public static final Image IMAGE_EXTERNAL_VISUAL_FILE  = getImageDescriptor("icons/16/ext_w_file.gif").createImage();
    
    /** Image cached for advanced mode main block */
    public static final Image IMAGE_AB_MAIN_NODE  = getImageDescriptor("icons/16/ab_main_block.gif").createImage();
    
    /** Image cached for advanced mode definition block */
    public static final Image IMAGE_AB_DEFINITION_NODE  = getImageDescriptor("icons/16/ab_def_block.gif").createImage();
    
    /** Image cached for temptable*/
    public static final Image IMAGE_TEMP_TABLE = getImageDescriptor("icons/16/mem_table.gif").createImage();
    
    /** Image cached for dataset*/
    public static final Image IMAGE_DATA_SET = getImageDescriptor("icons/16/mem_dataset.gif").createImage();
    
    /** Image cached for checked checkbox*/
    public static final Image IMAGE_CHECKED = getImageDescriptor("icons/16/checked_enabled.gif").createImage();
    
    /** Image cached for unchecked checkbox*/
    public static final Image IMAGE_UN_CHECKED = getImageDescriptor("icons/16/unchecked_enabled.gif").createImage();
    
    /** Image cached for unchecked disabled checkbox*/
    public static final Image IMAGE_UN_CHECKED_DISABLED = getImageDescriptor("icons/16/unchecked_disabled.gif").createImage();
    
    /** Image cached interface */
    public static final Image IMAGE_INTERFACE_ABL = getImageDescriptor(INTERFACE_ABL).createImage(); 
    
    /** Image enum object */
    public static final Image IMAGE_ENUM_OBJ = getImageDescriptor(ENUM_TREE).createImage();
    
    /** Image enum field */
    public static final Image IMAGE_ENUM_FIELD = getImageDescriptor( ENUM_MEMBER).createImage();
    
    /** Image cached profiler icon */
    public static final Image IMAGE_PROF_FILE = getImageDescriptor(PROFILER_ICON).createImage();
    
    /**
     * Created during class initialization from the DBNAV path, like the other Image fields. If the
     * lookup throws, getImageDescriptor returns the missing-image descriptor, and this image is
     * built from that instead.
     */
    public static final Image IMAGE_DBNAV = getImageDescriptor(DBNAV).createImage();
    
    /**
     * Built from the PRGS_OE png through the same cached lookup.
     */
    public static final Image IMAGE_PRGS_OE = getImageDescriptor(PRGS_OE).createImage();
    
    /**  Image subtype hierarchy */
    public static final Image IMAGE_SUB_TYPEHIERARCHY = getImageDescriptor(OE_SUB_TYPEHIERARCHY).createImage();
    
    /** Image supertype hierarchy */
    public static final Image IMAGE_SUPER_TYPEHIERARCHY = getImageDescriptor(OE_SUPER_TYPEHIERARCHY).createImage();
    
    //show history 
    public static final Image IMAGE_SHOW_HISTORY = getImageDescriptor(SHOW_HISTORY).createImage();
    

    /**
     * Returns the descriptor for a bundle-relative path, loading and caching it on the first
     * request. The Image fields above depend on it during class initialization, so it runs many
     * times before any outside caller can use the class. Keys are compared with equals, so a
     * constant and a literal with the same text share one entry. For example,
     * TEMP_TABLE_INDEX_FILE and the "icons/16/index.gif" literal behind IMAGE_INDEX resolve to one
     * descriptor.
     */
    public static ImageDescriptor getImageDescriptor(String name) {
        // Only descriptors created in the try block below are stored. A hit returns that stored
        // object without touching the bundle again.
        if (IMAGE_DESCRIPTOR_MAP.containsKey(name)){
            return IMAGE_DESCRIPTOR_MAP.get(name);
        }
        try {
            // Bundle.getEntry resolves the path against the plug-in bundle's root and returns null
            // when no such entry exists. If OEPlugin.getDefault() returned null, getBundle() would
            // throw a NullPointerException, which the catch below handles.
            URL url = OEPlugin.getDefault().getBundle().getEntry(name);
            ImageDescriptor d = ImageDescriptor.createFromURL(url);
            // The descriptor is stored only after createFromURL returns. A path whose resolution
            // throws therefore leaves no entry in the map.
            IMAGE_DESCRIPTOR_MAP.put(name, d);
            return d;
        } catch (Exception e) {
            // The fallback is not put in the map, so a later call with the same path tries the
            // bundle again instead of reusing the missing-image result.
            return ImageDescriptor.getMissingImageDescriptor();
        }
    }
}
